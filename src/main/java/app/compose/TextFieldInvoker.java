/*
 * Restart callback that keeps the arguments of one ErrorReporter.TextField call, including the
 * long seed, and replays it with the Composer it is given.
 */
package app.compose;

import app.content.ErrorReporter;

import core.Unit;

import functions.Action0;
import functions.Function2;

import modifier.ContentSpec;

import runtime.Composer;

public final class TextFieldInvoker implements Function2 {

    public final String label;
    public final String text;
    public final Function2 lambda;
    public final ContentSpec spec;
    public final long seed;
    public final Action0 onAction;
    public final int changed;

    public TextFieldInvoker(final String label, final String text, final Function2 lambda, final ContentSpec spec, final long seed, final Action0 onAction, final int changed) {
        this.label = label;
        this.text = text;
        this.lambda = lambda;
        this.spec = spec;
        this.seed = seed;
        this.onAction = onAction;
        this.changed = changed;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final Composer composer = (Composer)o;
        // changed gets its low bit set before the call, so 0 becomes 1; the second invoke argument
        // is ignored.
        ErrorReporter.TextField(this.label, this.text, this.lambda, this.spec, this.seed, this.onAction, composer, this.changed | 0x1);
        return Unit.INSTANCE;
    }
}
