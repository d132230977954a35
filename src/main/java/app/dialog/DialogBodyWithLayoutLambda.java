/*
 * Captures every argument of an AlertDialogs.AlertDialog call, including the change and default
 * flag words, so the call can be replayed later through Function2.invoke with only a composer
 * supplied. Each invocation rebuilds the dialog from the same stored values and returns
 * Unit.INSTANCE. The second invoke argument is ignored.
 */
package app.dialog;

import base.Unit;

import functions.Action0;
import functions.Function2;

import graphics.DrawTilesContinuation;

import runtime.ExportTarget;

import ui.Modifier;

import window.ItemFrame;

public final class DialogBodyWithLayoutLambda implements Function2 {
    public final Action0 onDismissRequest;
    public final Modifier modifier;
    public final Function2 confirmButton;
    public final Function2 dismissButton;
    public final Function2 title;
    public final Function2 text;
    public final DrawTilesContinuation shape;
    public final long backgroundColor;
    public final long contentColor;
    public final float elevation;
    public final ItemFrame properties;
    public final Function2 content;
    /**
     * changed, changed1 and defaults are flag words handed back to AlertDialog untouched, except
     * that changed has its low bit forced on at call time.
     */
    public final int changed;
    public final int changed1;
    public final int defaults;

    public DialogBodyWithLayoutLambda(Action0 onDismissRequest, Modifier modifier, Function2 confirmButton, Function2 dismissButton, Function2 title, Function2 text, DrawTilesContinuation shape, long backgroundColor, long contentColor, float elevation, ItemFrame properties, Function2 content, int changed, int changed1, int defaults) {
        this.onDismissRequest = onDismissRequest;
        this.modifier = modifier;
        this.confirmButton = confirmButton;
        this.dismissButton = dismissButton;
        this.title = title;
        this.text = text;
        this.shape = shape;
        this.backgroundColor = backgroundColor;
        this.contentColor = contentColor;
        this.elevation = elevation;
        this.properties = properties;
        this.content = content;
        this.changed = changed;
        this.changed1 = changed1;
        this.defaults = defaults;
    }

    @Override // functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // OR-ing 1 into changed leaves its low two bits at 1 or 3, never 2; for example, 2 becomes
        // 3. A test of the form (changed & 3) == 2, as used by the lambdas in this package, can
        // never pass on this value.
        AlertDialogs.AlertDialog(this.onDismissRequest, this.modifier, this.confirmButton, this.dismissButton, this.title, this.text, this.shape, this.backgroundColor, this.contentColor, this.elevation, this.properties, this.content, (ExportTarget) obj, this.changed | 1, this.changed1, this.defaults);
        return Unit.INSTANCE;
    }
}
