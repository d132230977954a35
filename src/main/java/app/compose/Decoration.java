/*
 * Adapts one of two composable calls to a two-argument function, and which call runs depends on
 * the constructor used. The constructor taking (String, j_2, String, Function2, int, int) sets
 * mode 0, and invoke then forwards to MathUtils.LabeledContent. The other constructor sets mode 1,
 * and invoke then forwards to UiUtils.SettingsScaffold. The shared fields target and extra hold
 * different types in each mode and are cast back inside invoke.
 */
package app.compose;

import com.google.android.gms.internal.measurement.UiUtils;

public final class Decoration implements an.Function2 {
    public final Object target;
    public final String label;
    public final Object extra;
    public final an.Function2 content;
    public final int changed;
    public final int changedDefault;
    public final int mode;

    public Decoration(an.Function0 action0, String str, an.q_2 function3, p0.a_2 a_2, int i, int i2) {
        this.mode = 1;
        this.target = action0;
        this.label = str;
        this.extra = function3;
        this.content = a_2;
        this.changed = i;
        this.changedDefault = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                t0.j_2 modifier = (t0.j_2) this.extra;
                String title = (String) this.target;
                i0.y_2 composer = (i0.y_2) obj;
                ((Integer) obj2).intValue();
                // The second argument is unboxed but its value is not forwarded. The stored
                // changed value has its lowest bit forced on, so 4 is passed as 5 and 5 stays 5.
                int changed = this.changed | 1;
                app.layout.MathUtils.LabeledContent(this.label, modifier, title, this.content, composer, changed, this.changedDefault);
                return mm.Unit.a;
            default:
                an.Function0 action0 = (an.Function0) this.target;
                an.q_2 updatedTheme = (an.q_2) this.extra;
                p0.a_2 content = (p0.a_2) this.content;
                i0.y_2 composer2 = (i0.y_2) obj;
                ((Integer) obj2).intValue();
                int changed2 = this.changed | 1;
                UiUtils.SettingsScaffold(action0, this.label, updatedTheme, content, composer2, changed2, this.changedDefault);
                return mm.Unit.a;
        }
    }

    public Decoration(String str, t0.j_2 j2_2, String str2, an.Function2 function2, int i, int i2) {
        this.mode = 0;
        this.label = str;
        this.extra = j2_2;
        this.target = str2;
        this.content = function2;
        this.changed = i;
        this.changedDefault = i2;
    }
}
