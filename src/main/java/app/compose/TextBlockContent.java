/*
 * Adapts ActivityFinder.TextBlock to a two-argument function. The second argument is only unboxed,
 * and the stored fields are forwarded with the lowest bit of flags forced on, so 2 becomes 3.
 */
package app.compose;

public final class TextBlockContent implements an.Function2 {
    public final String title;
    public final String hint;
    public final t0.j_2 modifier;
    public final boolean checked;
    public final int flags;

    public TextBlockContent(String str, String str2, t0.j_2 j2_2, boolean z, int i) {
        this.title = str;
        this.hint = str2;
        this.modifier = j2_2;
        this.checked = z;
        this.flags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        i0.y_2 composer = (i0.y_2) obj;
        ((Integer) obj2).intValue();
        int flags = this.flags | 1;
        app.widgets.ActivityFinder.TextBlock(this.title, this.hint, this.modifier, this.checked, composer, flags);
        return mm.Unit.a;
    }
}
