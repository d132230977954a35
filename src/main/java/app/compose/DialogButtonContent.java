/*
 * Wraps a single content function in one of seven composable layouts, chosen by the mode given at
 * construction. Modes 0 and 1 pass the content to t2_2.a with the m or j field of the a3 read
 * through b3_2.a. Modes 2 to 4 emit a node tagged "PositiveButton", "NegativeButton" or
 * "NeutralButton" with its own padding and run the content inside it. Mode 5 invokes the content
 * directly. Every other mode passes the content with a modified copy of the a3 j style. Each
 * branch returns Unit.
 */
package app.compose;

import androidx.compose.ui.platform.a1_2;
import androidx.compose.ui.platform.z1_2;

import com.google.android.gms.internal.measurement.ViewGeometry;

import ui.layout.a3;
import ui.layout.b3_2;
import ui.layout.t2_2;

import i0.z0_2;

public final class DialogButtonContent implements an.Function2 {
    public final an.Function2 content;
    public final int mode;

    public DialogButtonContent(an.Function2 function2, int i) {
        this.mode = i;
        this.content = function2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int mode2 = this.mode;
        t0.h_2 modifier = t0.h_2.o;
        mm.Unit unit = mm.Unit.a;
        an.Function2 function2 = this.content;
        // This boxed zero is passed as the second argument to the materialized modifier and to the
        // content in modes 2 to 5.
        Integer num = 0;
        switch (mode2) {
            case 0: {
                i0.y_2 composer2 = (i0.y_2) obj;
                // When the low two bits of the second argument equal 2 (for example 6, since 6 & 3
                // is 2) and composer.w() returns true, only composer.L() runs and nothing is
                // emitted. Any other value, such as 3, takes the else branch. Every branch of this
                // switch repeats this test.
                if ((((Number) obj2).intValue() & 3) == 2 && composer2.w()) {
                    composer2.L();
                } else {
                    t2_2.a(((a3) composer2.i(b3_2.a)).m, function2, composer2, 0);
                }
                return unit;
            }
            case 1: {
                i0.y_2 composer3 = (i0.y_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer3.w()) {
                    composer3.L();
                } else {
                    t2_2.a(((a3) composer3.i(b3_2.a)).j, function2, composer3, 0);
                }
                return unit;
            }
            case 2: {
                i0.y_2 composer = (i0.y_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    // The positive button tags the shared base modifier with its name before
                    // padding. It puts 8 only in the last float slot and passes a trailing
                    // argument of 7; the neutral case uses the same values.
                    t0.j_2 padded = g8.c_2.I(r8.w_2.I(modifier, "PositiveButton"), 0.0f, 0.0f, 0.0f, 8, 7);
                    composer.R(733328855);
                    m1.w_2 measurePolicy = x.j_2.c(t0.a_2.o, true, composer);
                    composer.R(-1323940314);
                    g2.b_2 density = (g2.b_2) composer.i(a1_2.e);
                    g2.j_2 layoutDirection = (g2.j_2) composer.i(a1_2.k);
                    z1_2 viewConfiguration = (z1_2) composer.i(a1_2.o);
                    o1.c_2.k.getClass();
                    o1.d_2 constructor = o1.b_2.b;
                    p0.a_2 materialized = tb.b_2.x(padded);
                    composer.U();
                    // Depending on composer.K, the node goes either to composer.j with the
                    // constructor or to composer.f0(). The measure policy, density and layout
                    // direction are then passed to i0.z_2.J under the keys e, d and f of o1.b_2.
                    if (composer.K) {
                        composer.j(constructor);
                    } else {
                        composer.f0();
                    }
                    composer.x = false;
                    i0.z_2.J(o1.b_2.e, composer, measurePolicy);
                    i0.z_2.J(o1.b_2.d, composer, density);
                    i0.z_2.J(o1.b_2.f, composer, layoutDirection);
                    // The materialized modifier receives the wrapper built from the composer and
                    // the view configuration. Two R calls follow, then the content runs, then
                    // writeBooleans with false, false, true, false and a closing p(false). Modes 2
                    // to 4 and the default branch of SettingsContent repeat this exact sequence,
                    // so keep the copies in step when changing one.
                    materialized.invoke(importresult.Helpers.createWrapper(composer, viewConfiguration, o1.b_2.g, composer, composer), composer, num);
                    composer.R(2058660585);
                    composer.R(-2137368960);
                    function2.invoke(composer, num);
                    importresult.Helpers.writeBooleans(composer, false, false, true, false);
                    composer.p(false);
                }
                return unit;
            }
            case 3: {
                i0.y_2 composer4 = (i0.y_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer4.w()) {
                    composer4.L();
                } else {
                    t0.j_2 tagged = r8.w_2.I(modifier, "NegativeButton");
                    float f2 = (float) 8;
                    // The negative button puts 8 in the first, third and fourth float slots and 0
                    // in the second, with a trailing argument of 2, so its padding differs from
                    // the positive and neutral buttons.
                    t0.j_2 padded2 = g8.c_2.I(tagged, f2, 0.0f, f2, f2, 2);
                    composer4.R(733328855);
                    m1.w_2 measurePolicy2 = x.j_2.c(t0.a_2.o, true, composer4);
                    composer4.R(-1323940314);
                    g2.b_2 density2 = (g2.b_2) composer4.i(a1_2.e);
                    g2.j_2 layoutDirection2 = (g2.j_2) composer4.i(a1_2.k);
                    z1_2 viewConfiguration2 = (z1_2) composer4.i(a1_2.o);
                    o1.c_2.k.getClass();
                    o1.d_2 constructor2 = o1.b_2.b;
                    p0.a_2 materialized2 = tb.b_2.x(padded2);
                    composer4.U();
                    if (composer4.K) {
                        composer4.j(constructor2);
                    } else {
                        composer4.f0();
                    }
                    composer4.x = false;
                    i0.z_2.J(o1.b_2.e, composer4, measurePolicy2);
                    i0.z_2.J(o1.b_2.d, composer4, density2);
                    i0.z_2.J(o1.b_2.f, composer4, layoutDirection2);
                    materialized2.invoke(importresult.Helpers.createWrapper(composer4, viewConfiguration2, o1.b_2.g, composer4, composer4), composer4, num);
                    composer4.R(2058660585);
                    composer4.R(-2137368960);
                    function2.invoke(composer4, num);
                    importresult.Helpers.writeBooleans(composer4, false, false, true, false);
                    composer4.p(false);
                }
                return unit;
            }
            case 4: {
                i0.y_2 composer = (i0.y_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    t0.j_2 padded3 = g8.c_2.I(r8.w_2.I(modifier, "NeutralButton"), 0.0f, 0.0f, 0.0f, 8, 7);
                    composer.R(733328855);
                    m1.w_2 measurePolicy3 = x.j_2.c(t0.a_2.o, true, composer);
                    composer.R(-1323940314);
                    g2.b_2 density3 = (g2.b_2) composer.i(a1_2.e);
                    g2.j_2 layoutDirection3 = (g2.j_2) composer.i(a1_2.k);
                    z1_2 viewConfiguration3 = (z1_2) composer.i(a1_2.o);
                    o1.c_2.k.getClass();
                    o1.d_2 constructor3 = o1.b_2.b;
                    p0.a_2 materialized3 = tb.b_2.x(padded3);
                    composer.U();
                    if (composer.K) {
                        composer.j(constructor3);
                    } else {
                        composer.f0();
                    }
                    composer.x = false;
                    i0.z_2.J(o1.b_2.e, composer, measurePolicy3);
                    i0.z_2.J(o1.b_2.d, composer, density3);
                    i0.z_2.J(o1.b_2.f, composer, layoutDirection3);
                    materialized3.invoke(importresult.Helpers.createWrapper(composer, viewConfiguration3, o1.b_2.g, composer, composer), composer, num);
                    composer.R(2058660585);
                    composer.R(-2137368960);
                    function2.invoke(composer, num);
                    importresult.Helpers.writeBooleans(composer, false, false, true, false);
                    composer.p(false);
                }
                return unit;
            }
            case 5: {
                i0.y_2 composer5 = (i0.y_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer5.w()) {
                    composer5.L();
                } else {
                    // Mode 5 reads i0.z_2.a into a local and then invokes the content with no node
                    // or style around it.
                    z0_2 composerValue = i0.z_2.a;
                    function2.invoke(composer5, num);
                }
                return unit;
            }
            default: {
                i0.y_2 composer = (i0.y_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    t1.s_2 typography = ((a3) composer.i(b3_2.a)).j;
                    // Copies the a3 j style through t1.s_2.a, passing a new e2.c_2 built from 3, a
                    // value packed by ViewGeometry.packTextUnit from 1.27 and the given long
                    // constant, and the flag 180223. The content receives this copy, not the
                    // theme's own style.
                    t1.s_2 textStyle = t1.s_2.a(typography, 0, null, null, new e2.c_2(3), ViewGeometry.packTextUnit((float) 1.27f, 8589934592L), 180223);
                    t2_2.a(textStyle, function2, composer, 0);
                }
                return unit;
            }
        }
    }
}
