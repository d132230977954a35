/*
 * Holds three untyped values whose meaning depends on the mode; invoke casts them back. Mode 0
 * forwards them to ResourceUtils.e. Mode 1 treats the first invoke argument as a NoteColor, passes
 * a DefaultNoteColorUpdater for it to SettingsRepositoryKt.updateNoAwait on the fragment's
 * repository, and then updates a preference's drawable. Any other mode tags the modifier in first
 * with the string in second and runs the content in third inside a node. A value of the wrong type
 * for a mode makes its cast throw ClassCastException.
 */
package app.compose;

import android.graphics.drawable.Drawable;

import androidx.compose.ui.platform.a1_2;
import androidx.compose.ui.platform.z1_2;

import com.google.android.gms.internal.measurement.ResourceUtils;
import com.quaranix.postit.feature.settings.main.MainSettingsFragment;
import com.quaranix.postit.persistence.settings.SettingsRepositoryKt;

import app.content.NoteColor;

public final class SettingsContent implements an.Function2 {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int mode;

    public SettingsContent(Object obj, Object obj2, Object obj3, int i) {
        this.mode = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.mode;
        mm.Unit unit = mm.Unit.a;
        Object obj3 = this.third;
        Object obj4 = this.first;
        Object obj5 = this.second;
        switch (i) {
            case 0: {
                i0.y_2 composer2 = (i0.y_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer2.w()) {
                    composer2.L();
                } else {
                    ResourceUtils.e((an.Function0) obj4, (String) obj5, (an.q_2) obj3, composer2, 0);
                }
                return unit;
            }
            case 1: {
                // Mode 1 ignores the second argument and makes no skip test. The repository update
                // is requested before applyTintedDrawable runs on the preference in second with
                // the drawable in third.
                NoteColor color = (NoteColor) obj;
                SettingsRepositoryKt.updateNoAwait(((MainSettingsFragment) obj4).getSettingsRepository(), new app.identity.DefaultNoteColorUpdater(color));
                MainSettingsFragment.applyTintedDrawable((app.settings.preference.SingleChoicePreference) obj5, (Drawable) obj3);
                return unit;
            }
            default: {
                i0.y_2 composer = (i0.y_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    // The node sequence below repeats the button nodes of DialogButtonContent. The
                    // difference is that the modifier is only tagged with the string from second,
                    // and no padding is applied.
                    t0.j_2 tagged = r8.w_2.I((t0.j_2) obj4, (String) obj5);
                    an.Function2 function2 = (an.Function2) obj3;
                    composer.R(733328855);
                    m1.w_2 measurePolicy = x.j_2.c(t0.a_2.o, true, composer);
                    composer.R(-1323940314);
                    g2.b_2 density = (g2.b_2) composer.i(a1_2.e);
                    g2.j_2 layoutDirection = (g2.j_2) composer.i(a1_2.k);
                    z1_2 viewConfiguration = (z1_2) composer.i(a1_2.o);
                    o1.c_2.k.getClass();
                    o1.d_2 constructor = o1.b_2.b;
                    p0.a_2 materialized = tb.b_2.x(tagged);
                    composer.U();
                    if (composer.K) {
                        composer.j(constructor);
                    } else {
                        composer.f0();
                    }
                    composer.x = false;
                    i0.z_2.J(o1.b_2.e, composer, measurePolicy);
                    i0.z_2.J(o1.b_2.d, composer, density);
                    i0.z_2.J(o1.b_2.f, composer, layoutDirection);
                    materialized.invoke(importresult.Helpers.createWrapper(composer, viewConfiguration, o1.b_2.g, composer, composer), composer, 0);
                    composer.R(2058660585);
                    composer.R(-2137368960);
                    function2.invoke(composer, 0);
                    importresult.Helpers.writeBooleans(composer, false, false, true, false);
                    composer.p(false);
                }
                return unit;
            }
        }
    }
}
