/*
 * Captures every argument of an AlertDialogs.AlertDialogContent call, header included, and replays
 * it when invoked with a composer. It returns Unit.INSTANCE and ignores the second argument.
 */
package app.dialog;

import base.Unit;

import functions.Function2;

import graphics.DrawTilesContinuation;

import runtime.ExportTarget;

import ui.Modifier;

public final class DialogScrimLambda implements Function2 {
    public final Modifier modifier;
    public final Function2 header;
    public final Function2 title;
    public final Function2 text;
    public final Function2 content;
    public final Function2 buttons;
    public final DrawTilesContinuation shape;
    public final long backgroundColor;
    public final long contentColor;
    public final float elevation;
    /**
     * Flag word given back to AlertDialogContent with its low bit set.
     */
    public final int changed;

    public DialogScrimLambda(Modifier modifier, Function2 header, Function2 title, Function2 text, Function2 content, Function2 buttons, DrawTilesContinuation shape, long backgroundColor, long contentColor, float elevation, int changed) {
        this.modifier = modifier;
        this.header = header;
        this.title = title;
        this.text = text;
        this.content = content;
        this.buttons = buttons;
        this.shape = shape;
        this.backgroundColor = backgroundColor;
        this.contentColor = contentColor;
        this.elevation = elevation;
        this.changed = changed;
    }

    @Override // functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        ExportTarget composer2 = (ExportTarget) obj;
        // Unlike DialogButtonsLambda, this passes the stored header and buttons slot directly, and
        // it ORs 1 into changed so the low two bits are 1 or 3; for example, a stored 0 is sent as
        // 1.
        AlertDialogs.AlertDialogContent(this.modifier, this.header, this.title, this.text, this.content, this.buttons, this.shape, this.backgroundColor, this.contentColor, this.elevation, composer2, this.changed | 1);
        return Unit.INSTANCE;
    }
}
