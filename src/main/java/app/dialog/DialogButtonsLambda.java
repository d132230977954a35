/*
 * Composes the body of an alert dialog from stored parts, merging the optional confirm and dismiss
 * buttons into one composable before delegating to AlertDialogs.AlertDialogContent. Invocation
 * takes the composer and a changed flag word, and either skips the whole group or recomposes it.
 */
package app.dialog;

import base.Unit;

import app.compose.SettingsComposables;

import functions.Function2;

import graphics.DrawTilesContinuation;

import lambdas.ComposableLambda;

import runtime.ExportTarget;

import ui.Modifier;

import util.ComposeUtils;

public final class DialogButtonsLambda implements Function2 {
    public final Function2 confirmButton;
    public final Function2 dismissButton;
    public final Modifier modifier;
    public final Function2 title;
    public final Function2 text;
    public final Function2 content;
    public final DrawTilesContinuation shape;
    public final long backgroundColor;
    public final long contentColor;
    public final float elevation;

    public DialogButtonsLambda(Function2 confirmButton, Function2 dismissButton, Modifier modifier, Function2 title, Function2 text, Function2 content, DrawTilesContinuation shape, long backgroundColor, long contentColor, float elevation) {
        this.confirmButton = confirmButton;
        this.dismissButton = dismissButton;
        this.modifier = modifier;
        this.title = title;
        this.text = text;
        this.content = content;
        this.shape = shape;
        this.backgroundColor = backgroundColor;
        this.contentColor = contentColor;
        this.elevation = elevation;
    }

    @Override // functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        ExportTarget composer = (ExportTarget) obj;
        int changed = ((Number) obj2).intValue();
        // Skips only when the low two bits of changed equal 2 and the composer reports it may
        // skip. For example, changed 6 gives 6 & 3 = 2, so with getSkipping() true the group is
        // skipped, while changed 3 always recomposes.
        if ((changed & 3) != 2 || !composer.getSkipping()) {
            Function2 dismissButton = this.dismissButton;
            Function2 confirmButton = this.confirmButton;
            // When both buttons are null, no button composable is built and null is passed on.
            // Otherwise both references, either of which may be null, go into one
            // SettingsComposables under a fixed group key.
            ComposableLambda button = (confirmButton == null && dismissButton == null) ? null : ComposeUtils.composableLambda(composer, 565403688, new SettingsComposables(confirmButton, 8, dismissButton));
            float elevation = this.elevation;
            // The header slot is always null here, and the changed flags passed on are 0.
            AlertDialogs.AlertDialogContent(this.modifier, null, this.title, this.text, this.content, button, this.shape, this.backgroundColor, this.contentColor, elevation, composer, 0);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
