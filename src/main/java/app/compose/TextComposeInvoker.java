/*
 * Composable body that shows, as text, whatever textProvider returns for input. It skips when the
 * low two bits of the mask are 2 and the composer allows skipping.
 */
package app.compose;

import core.Unit;

import functions.Function1;
import functions.Function2;

import material.TextKt;

import runtime.Composer;

public final class TextComposeInvoker implements Function2 {

    public final int kind;
    public final Function1 textProvider;
    public final Object input;

    public TextComposeInvoker(final Function1 textProvider, final Object input, final int kind) {
        this.kind = kind;
        this.textProvider = textProvider;
        this.input = input;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        // Both branches draw the same Text, so for any kind the output depends only on
        // textProvider and input.
        switch (this.kind) {
            default: {
                final Composer composer = (Composer)o;
                if ((((Number)o2).intValue() & 0x3) == 0x2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // The provider's result is cast to String, and any other result throws
                    // ClassCastException; the provider runs again on every redraw that is not
                    // skipped.
                    TextKt.Text((String)this.textProvider.invoke(this.input), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 0, 0, 65534);
                }
                return Unit.INSTANCE;
            }
            case 0: {
                final Composer composer2 = (Composer)o;
                if ((((Number)o2).intValue() & 0x3) == 0x2 && composer2.getSkipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    TextKt.Text((String)this.textProvider.invoke(this.input), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer2, 0, 0, 65534);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
