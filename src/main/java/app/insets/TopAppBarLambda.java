/*
 * Composable body with two modes chosen by id; either mode is skipped with only composer.L() when
 * the low two bits of the int equal 2 and composer.w() returns true. Mode 0 invokes the stored
 * content with the composer and 0. Any other id emits one layout node measured by x.n_2.a with
 * t0.a_2.v. It then invokes the content with x.o_2.a, the composer and 6. ProvideLambda uses mode
 * 1.
 */
package app.insets;

import androidx.compose.ui.platform.a1_2;
import androidx.compose.ui.platform.z1_2;

public final class TopAppBarLambda implements an.p_2 {
    public final int id;
    public final p0.a_2 $content;

    public TopAppBarLambda(p0.a_2 composableLambda, int i) {
        this.id = i;
        this.$content = composableLambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        mm.n_2 unit = mm.n_2.a;
        switch (this.id) {
            case 0:
                i0.y_2 composer = (i0.y_2) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer.w()) {
                    this.$content.invoke(composer, Integer.valueOf(0));
                } else {
                    composer.L();
                }
                return unit;
            default:
                i0.y_2 composer2 = (i0.y_2) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer2.w()) {
                    t0.b_2 horizontalAlignment = t0.a_2.v;
                    composer2.R(-483455358);
                    x.a_2 arrangement = x.d_2.a;
                    m1.w_2 columnMeasurePolicy = x.n_2.a(horizontalAlignment, composer2);
                    composer2.R(-1323940314);
                    g2.b_2 density = (g2.b_2) composer2.i(a1_2.e);
                    g2.j_2 layoutDirection = (g2.j_2) composer2.i(a1_2.k);
                    z1_2 viewConfiguration = (z1_2) composer2.i(a1_2.o);
                    o1.c_2.k.getClass();
                    o1.d_2 nodeFactory = o1.b_2.b;
                    // The node gets the bare modifier from t0.h_2.o, so this wrapper adds no
                    // modifier of its own.
                    p0.a_2 materialized = tb.b_2.x(t0.h_2.o);
                    composer2.U();
                    // As in the other node emitters, composer.K selects between j with the node
                    // factory and f0. After that, x is cleared before the measure policy, density
                    // and layout direction are set through i0.z_2.J.
                    if (composer2.K) {
                        composer2.j(nodeFactory);
                    } else {
                        composer2.f0();
                    }
                    composer2.x = false;
                    i0.z_2.J(o1.b_2.e, composer2, columnMeasurePolicy);
                    i0.z_2.J(o1.b_2.d, composer2, density);
                    i0.z_2.J(o1.b_2.f, composer2, layoutDirection);
                    // The view configuration is applied through eg.b_2.f before the modifier
                    // lambda runs with that result, the composer and 0.
                    materialized.invoke(eg.b_2.f(composer2, viewConfiguration, o1.b_2.g, composer2, composer2), composer2, Integer.valueOf(0));
                    composer2.R(2058660585);
                    composer2.R(-1163856341);
                    this.$content.invoke(x.o_2.a, composer2, Integer.valueOf(6));
                    eg.b_2.t(composer2, false, false, true, false);
                    composer2.p(false);
                } else {
                    composer2.L();
                }
                return unit;
        }
    }
}
