/*
 * Two shared instances, ZERO and ONE, select a branch by id, but both branches behave the same.
 * Unless the low two bits of the int equal 2 and composer.w() returns true, they only read
 * i0.z_2.a into a local; otherwise they call composer.L(). Either way the unit value is returned.
 */
package app.insets;

import i0.z0_2;

public final class ScaffoldLambda implements an.p_2 {
    public static final ScaffoldLambda ONE = new ScaffoldLambda(1);
    public static final ScaffoldLambda ZERO = new ScaffoldLambda(0);
    public final int id;

    public ScaffoldLambda(int i) {
        this.id = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        mm.n_2 unit = mm.n_2.a;
        switch (this.id) {
            case 0:
                i0.y_2 composer = (i0.y_2) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer.w()) {
                    z0_2 compositionLocal = i0.z_2.a;
                } else {
                    composer.L();
                }
                return unit;
            default:
                i0.y_2 composer2 = (i0.y_2) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer2.w()) {
                    z0_2 compositionLocal2 = i0.z_2.a;
                } else {
                    composer2.L();
                }
                return unit;
        }
    }
}
