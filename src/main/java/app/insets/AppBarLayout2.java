/*
 * Composable body of an app bar: it emits an outer layout node padded by a value chosen from the
 * screen configuration, and an inner node inside it. The inner node holds an optional leading
 * icon, the title and the actions. The leading icon, title color, title content and actions come
 * from the constructor and are only read. Every node follows one sequence: read the density,
 * layout direction and view configuration locals, call U, then j with the node factory when K is
 * set or f0 otherwise. Next x is cleared, the measure policy, density and layout direction are set
 * through i0.z_2.J, and the materialized modifier lambda runs.
 */
package app.insets;

import android.content.res.Configuration;

import androidx.compose.ui.platform.a1_2;
import androidx.compose.ui.platform.k0_2;
import androidx.compose.ui.platform.z1_2;

import app.camera.CameraSettingsLambda;

import ui.layout.a3;
import ui.layout.b3_2;
import ui.layout.t2_2;

import i0.b2_2;
import i0.h1_2;

import x.d0_2;
import x.f0_2;
import x.g0;

public final class AppBarLayout2 implements an.p_2 {
    public final an.q_2 $actions;
    public final p0.a_2 $content;
    public final an.p_2 $leadingIcon;
    public final long $titleColor;

    public AppBarLayout2(an.p_2 function2, long j, p0.a_2 composableLambda, an.q_2 function3) {
        this.$leadingIcon = function2;
        this.$titleColor = j;
        this.$content = composableLambda;
        this.$actions = function3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        i0.y_2 composer = (i0.y_2) obj;
        int iIntValue = ((Number) obj2).intValue();
        Integer num = 0;
        mm.n_2 unit = mm.n_2.a;
        // The body runs unless the low two bits of the int equal 2 and composer.w() returns true.
        // In that case only composer.L() is called, and the same unit value is returned either
        // way.
        if ((iIntValue & 3) != 2 || !composer.w()) {
            b2_2 compositionLocal = InsetsKt.defaultInsets;
            InsetsLambda insetsLambda = new InsetsLambda(1);
            t0.h_2 modifierCompanion = t0.h_2.o;
            // InsetsLambda(1) is applied to the empty modifier through cn.a_2.l, and the padding
            // below is chained onto that result. The insets part therefore comes before the
            // padding in the chain.
            t0.j_2 modifierAppBarInsets = cn.a_2.l(modifierCompanion, insetsLambda);
            i0.a_2 applier = composer.a;
            composer.R(643790940);
            Configuration configuration = (Configuration) composer.i(k0_2.a);
            // bar height: 64 on large screens, 48 in landscape, 56 otherwise
            int i = 48;
            // Worked case: a screen with smallestScreenWidthDp 411 in portrait (orientation 1)
            // fails the first test, passes the second and gets 56. The same screen in landscape
            // (orientation 2) keeps the initial 48.
            if (configuration.smallestScreenWidthDp >= 600) {
                i = 64;
            } else if (configuration.orientation != 2) {
                i = 56;
            }
            composer.p(false);
            x.q_2 rowScopeInstance = f0_2.a;
            // The chosen value goes into the second and fourth arguments of g0, with zero in the
            // first and third. The padded modifier is used for the outer node only.
            t0.j_2 modifierPadding = modifierAppBarInsets.w(new g0(0.0F, i, 0.0F, i, 5));
            composer.R(693286680);
            x.a_2 arrangement = x.d_2.a;
            // The outer measure policy comes from d0_2.a with the shared arrangement and t0.a_2.s.
            // The leading-icon node below reuses the same arrangement but with t0.a_2.t.
            m1.w_2 rowMeasurePolicy = d0_2.a(arrangement, t0.a_2.s, composer);
            composer.R(-1323940314);
            b2_2 localDensity = a1_2.e;
            g2.b_2 density = (g2.b_2) composer.i(localDensity);
            b2_2 localLayoutDirection = a1_2.k;
            g2.j_2 layoutDirection = (g2.j_2) composer.i(localLayoutDirection);
            b2_2 localViewConfiguration = a1_2.o;
            z1_2 viewConfiguration = (z1_2) composer.i(localViewConfiguration);
            o1.c_2.k.getClass();
            o1.d_2 nodeFactory = o1.b_2.b;
            p0.a_2 materialized = tb.b_2.x(modifierPadding);
            composer.U();
            // Depending on composer.K the node is created from nodeFactory through j, or f0 is
            // called instead. The same branch recurs for each node emitted below.
            if (composer.K) {
                composer.j(nodeFactory);
            } else {
                composer.f0();
            }
            composer.x = false;
            o1.a_2 setMeasurePolicy = o1.b_2.e;
            i0.z_2.J(setMeasurePolicy, composer, rowMeasurePolicy);
            o1.a_2 setDensity = o1.b_2.d;
            i0.z_2.J(setDensity, composer, density);
            o1.a_2 setLayoutDirection = o1.b_2.f;
            i0.z_2.J(setLayoutDirection, composer, layoutDirection);
            o1.a_2 setViewConfiguration = o1.b_2.g;
            // The view configuration is applied inside eg.b_2.f. Its result goes to the modifier
            // lambda together with the composer and 0.
            materialized.invoke(eg.b_2.f(composer, viewConfiguration, setViewConfiguration, composer, composer), composer, num);
            composer.R(2058660585);
            composer.R(-678309503);
            composer.R(1849434622);
            // RowMeasurePolicy.INSTANCE is stored through d0 only when the remembered slot still
            // holds i0.i_2.a. Later passes read the stored policy back instead of storing it
            // again.
            Object objRememberedValue = composer.y();
            if (objRememberedValue == i0.i_2.a) {
                objRememberedValue = RowMeasurePolicy.INSTANCE;
                composer.d0(objRememberedValue);
            }
            m1.w_2 measurePolicy = (m1.w_2) objRememberedValue;
            composer.p(false);
            composer.R(-1323940314);
            g2.b_2 density2 = (g2.b_2) composer.i(localDensity);
            g2.j_2 layoutDirection2 = (g2.j_2) composer.i(localLayoutDirection);
            z1_2 viewConfiguration2 = (z1_2) composer.i(localViewConfiguration);
            // The inner node gets the bare modifier, so the insets and padding applied to the
            // outer node are not applied a second time.
            p0.a_2 materialized2 = tb.b_2.x(modifierCompanion);
            composer.U();
            if (composer.K) {
                composer.j(nodeFactory);
            } else {
                composer.f0();
            }
            composer.x = false;
            i0.z_2.J(setMeasurePolicy, composer, measurePolicy);
            i0.z_2.J(setDensity, composer, density2);
            i0.z_2.J(setLayoutDirection, composer, layoutDirection2);
            materialized2.invoke(eg.b_2.f(composer, viewConfiguration2, setViewConfiguration, composer, composer), composer, num);
            composer.R(2058660585);
            an.p_2 function2 = this.$leadingIcon;
            // Without a leading icon, h8.j_2.f receives the modifier from f0_2.g with 12. With
            // one, the icon gets its own node, whose modifier is f0_2.g applied to f0_2.b() with
            // 68.
            if (function2 == null) {
                composer.R(-1957276317);
                h8.j_2.f(composer, f0_2.g(modifierCompanion, 12));
                composer.p(false);
            } else {
                composer.R(-1957173955);
                t0.j_2 modifierPadding2 = f0_2.g(f0_2.b(), 68);
                t0.c_2 verticalAlignment = t0.a_2.t;
                composer.R(693286680);
                m1.w_2 rowMeasurePolicy2 = d0_2.a(arrangement, verticalAlignment, composer);
                composer.R(-1323940314);
                g2.b_2 density3 = (g2.b_2) composer.i(localDensity);
                g2.j_2 layoutDirection3 = (g2.j_2) composer.i(localLayoutDirection);
                z1_2 viewConfiguration3 = (z1_2) composer.i(localViewConfiguration);
                p0.a_2 materialized3 = tb.b_2.x(modifierPadding2);
                composer.U();
                if (composer.K) {
                    composer.j(nodeFactory);
                } else {
                    composer.f0();
                }
                composer.x = false;
                i0.z_2.J(setMeasurePolicy, composer, rowMeasurePolicy2);
                i0.z_2.J(setDensity, composer, density3);
                i0.z_2.J(setLayoutDirection, composer, layoutDirection3);
                materialized3.invoke(eg.b_2.f(composer, viewConfiguration3, setViewConfiguration, composer, composer), composer, num);
                composer.R(2058660585);
                composer.R(-678309503);
                // The icon lambda runs with one provided value: f0.k_2.a paired with dc.a_2.D(0,
                // composer). The actions below get dc.a_2.F in that position instead.
                i0.z_2.b(new h1_2[]{f0.k_2.a.M0(dc.a_2.D(0, composer))}, function2, composer, 0);
                eg.b_2.t(composer, false, false, true, false);
                composer.p(false);
                composer.p(false);
            }
            // The typography is read from the b3_2.a local, and its field f is passed together
            // with the title lambda to t2_2.a.
            a3 typography = (a3) composer.i(b3_2.a);
            // The title color and content go to ProvideLambda, which g8.c_2.p wraps under a fixed
            // key. The actions are wrapped the same way, inside CameraSettingsLambda with selector
            // 4.
            ProvideLambda provideLambda = new ProvideLambda(this.$titleColor, this.$content);
            p0.a_2 titleLambda = g8.c_2.p(composer, -1055922663, provideLambda);
            t2_2.a(typography.f, titleLambda, composer, 48);
            i0.z_2.b(new h1_2[]{f0.k_2.a.M0(dc.a_2.F(0, composer))}, g8.c_2.p(composer, -905098966, new CameraSettingsLambda(4, this.$actions)), composer, 48);
            eg.b_2.t(composer, false, true, false, false);
            eg.b_2.t(composer, false, true, false, false);
        } else {
            composer.L();
        }
        return unit;
    }
}
