/*
 * Composable body with two modes chosen by id. Mode 0 reads the host View, remembers a
 * SystemBarsEffect keyed on the transparent flag and that view, and hands it to i0.z_2.f with the
 * same keys. It then calls m1_2.a with the modifier, the style, the navigation slot or a default,
 * a fixed title slot, the actions and the wrapped content. Any other id builds a mode-0 AppBarSlot
 * from its own fields and passes it, wrapped by g8.c_2.p, to InsetsKt.attachInsetsListener with
 * false.
 */
package app.insets;

import android.view.View;

import androidx.compose.ui.platform.k0_2;

import app.debugmenu.SettingsScreenLambda;

import ui.layout.m1_2;
import ui.layout.o1_2;

public final class AppBarSlot implements an.p_2 {
    public final int id;
    public final an.q_2 $actions;
    public final p0.a_2 $content;
    public final t0.j_2 $materialized;
    public final an.p_2 $navigation;
    public final o1_2 $topAppBarStyle;
    public final boolean $transparent;

    public AppBarSlot(int i, an.p_2 function2, an.q_2 function3, o1_2 topAppBarStyle, p0.a_2 composableLambda, t0.j_2 modifier, boolean z) {
        this.id = i;
        this.$transparent = z;
        this.$materialized = modifier;
        this.$topAppBarStyle = topAppBarStyle;
        this.$navigation = function2;
        this.$actions = function3;
        this.$content = composableLambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.id) {
            case 0:
                i0.y_2 composer = (i0.y_2) obj;
                // Mode 0 is skipped with only composer.L() when the low two bits of the int equal
                // 2 and composer.w() returns true.
                if ((((Number) obj2).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    View view = (View) composer.i(k0_2.f);
                    boolean z = this.$transparent;
                    composer.R(-1633490746);
                    // The effect is rebuilt when composer.f(z) or composer.e(view) returns true,
                    // or when nothing has been stored yet. Both calls always run, because | does
                    // not short-circuit.
                    boolean zChanged = composer.f(z) | composer.e(view);
                    Object objRememberedValue = composer.y();
                    if (zChanged || objRememberedValue == i0.i_2.a) {
                        // The stored instance has a null continuation. SystemBarsEffect.create
                        // builds a fresh instance from the same flag and view with a given
                        // continuation.
                        objRememberedValue = new SystemBarsEffect(z, view, null);
                        composer.d0(objRememberedValue);
                    }
                    an.p_2 function2 = (an.p_2) objRememberedValue;
                    composer.p(false);
                    i0.z_2.f(view, Boolean.valueOf(z), function2, composer);
                    an.p_2 function22 = this.$navigation;
                    // A null navigation falls back to ComposableSingletons.LambdaTwo only for the
                    // slot passed to m1_2.a. SettingsScreenLambda still receives the original,
                    // possibly null, field.
                    if (function22 == null) {
                        function22 = ComposableSingletons.LambdaTwo;
                    }
                    t0.j_2 modifier = this.$materialized;
                    o1_2 topAppBarStyle = this.$topAppBarStyle;
                    p0.a_2 composableLambdaWithKey = g8.c_2.p(composer, 360918563, new SettingsScreenLambda(this.$content, 5, this.$navigation));
                    an.q_2 function3 = this.$actions;
                    m1_2.a(modifier, topAppBarStyle, function22, ComposableSingletons.LambdaThree, function3, null, 0, false, null, 0.0f, 0L, 0L, 0L, 0L, 0L, composableLambdaWithKey, composer, 0, 131040);
                }
                return mm.n_2.a;
            default:
                i0.y_2 composer2 = (i0.y_2) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer2.w()) {
                    // The rebuilt slot copies every field but sets id to 0, so its own invocation
                    // takes the first case instead of calling back into this one.
                    InsetsKt.attachInsetsListener(false, g8.c_2.p(composer2, -117931931, new AppBarSlot(0, this.$navigation, this.$actions, this.$topAppBarStyle, this.$content, this.$materialized, this.$transparent)), composer2, 54);
                } else {
                    composer2.L();
                }
                return mm.n_2.a;
        }
    }
}
