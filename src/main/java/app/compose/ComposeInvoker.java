/*
 * Restart callback that stores the arguments of one ViewGeometry.b call and replays that call with
 * the Composer it is given.
 */
package app.compose;

import com.google.android.gms.internal.measurement.ViewGeometry;

import core.Unit;

import functions.Function1;
import functions.Function2;

import runtime.Composer;

public final class ComposeInvoker implements Function2 {

    public final Function2 input;
    public final boolean active;
    public final Function2 onCancel;
    public final boolean verifyInteraction;
    public final boolean viewLayoutParams;
    public final Function1 ocrConfig;
    public final int changed;
    public final int params;

    public ComposeInvoker(final Function2 input, final boolean active, final Function2 onCancel, final boolean verifyInteraction, final boolean viewLayoutParams, final Function1 ocrConfig, final int changed, final int params) {
        this.input = input;
        this.active = active;
        this.onCancel = onCancel;
        this.verifyInteraction = verifyInteraction;
        this.viewLayoutParams = viewLayoutParams;
        this.ocrConfig = ocrConfig;
        this.changed = changed;
        this.params = params;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final Composer composer = (Composer)o;
        // The second argument is not read. changed gets its low bit set before the call, so a mask
        // of 6 is passed on as 7; Compose reads that bit as a forced recomposition.
        ViewGeometry.b(this.input, this.active, this.onCancel, this.verifyInteraction, this.viewLayoutParams, this.ocrConfig, composer, this.changed | 0x1, this.params);
        return Unit.INSTANCE;
    }
}
