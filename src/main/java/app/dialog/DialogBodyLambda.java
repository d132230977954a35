/*
 * Holds the dialog arguments captured at construction. When invoked with a composer as its first
 * argument, it hands all of them to ComposeUtils.compose. The second argument is never read, and
 * Unit.INSTANCE is always returned.
 */
package app.dialog;

import base.Unit;

import functions.Action0;
import functions.Function2;

import lambdas.ComposableLambda;

import runtime.ExportTarget;

import ui.Modifier;

import util.ComposeUtils;

public final class DialogBodyLambda implements Function2 {
    public final Action0 onDismissRequest;
    public final Modifier modifier;
    public final Function2 title;
    public final Function2 text;
    public final ComposableLambda content;
    public final Function2 buttons;

    public DialogBodyLambda(Action0 onDismissRequest, Modifier modifier, Function2 title, Function2 text, ComposableLambda content, Function2 buttons, int changed) {
        this.onDismissRequest = onDismissRequest;
        this.modifier = modifier;
        this.title = title;
        this.text = text;
        this.content = content;
        this.buttons = buttons;
    }

    @Override // functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        ExportTarget composer = (ExportTarget) obj;
        // The first argument must be an ExportTarget or the cast throws ClassCastException. The
        // final int is a fixed value passed through unchanged on every call.
        ComposeUtils.compose(this.onDismissRequest, this.modifier, this.title, this.text, this.content, this.buttons, composer, 28033);
        return Unit.INSTANCE;
    }
}
