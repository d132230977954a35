/*
 * Forwards the stored flag and content to InsetsKt.attachInsetsListener with the fixed value 55
 * whenever it is invoked.
 */
package app.insets;

public final class NavigationIconLambda implements an.p_2 {
    public final boolean $enabled;
    public final p0.a_2 $content;

    public NavigationIconLambda(boolean z, p0.a_2 composableLambda, int i) {
        this.$enabled = z;
        this.$content = composableLambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        i0.y_2 composer = (i0.y_2) obj;
        // The incoming Integer is only checked by the cast and getClass, which throws on null. Its
        // value does not reach the call.
        Integer changed = (Integer) obj2;
        changed.getClass();
        InsetsKt.attachInsetsListener(this.$enabled, this.$content, composer, 55);
        return mm.n_2.a;
    }
}
