/*
 * Provides two values to the content: f0.k_2.a paired with dc.a_2.D(0, composer), and f0.l_2.a
 * paired with the stored color boxed in y0.p_2. The content runs inside TopAppBarLambda mode 1,
 * wrapped by g8.c_2.p under a fixed key. All of this is skipped with composer.L() when the low two
 * bits equal 2 and composer.w() holds.
 */
package app.insets;

import i0.h1_2;

public final class ProvideLambda implements an.p_2 {
    public final long $color;
    public final p0.a_2 $content;

    public ProvideLambda(long j, p0.a_2 composableLambda) {
        this.$color = j;
        this.$content = composableLambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        i0.y_2 composer = (i0.y_2) obj;
        if ((((Number) obj2).intValue() & 3) != 2 || !composer.w()) {
            i0.z_2.b(new h1_2[]{f0.k_2.a.M0(dc.a_2.D(0, composer)), f0.l_2.a.M0(new y0.p_2(this.$color))}, g8.c_2.p(composer, 1681594713, new TopAppBarLambda(this.$content, 1)), composer, 48);
        } else {
            composer.L();
        }
        return mm.n_2.a;
    }
}
