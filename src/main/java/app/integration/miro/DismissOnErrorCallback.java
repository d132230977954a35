/*
 * Kotlin one-argument callback that dismisses the held AlertDialogImpl when invoked and returns
 * Unit.
 */
package app.integration.miro;

import dialog.AlertDialogImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Dismisses the dialog on any error.
 */
public final class DismissOnErrorCallback implements Function1 {
    public final int variant;
    public final AlertDialogImpl dialog;

    public DismissOnErrorCallback(AlertDialogImpl dialog, int variant) {
        this.variant = variant;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke(Object outcome) {
        // The outcome argument is ignored and both variants do the same thing, so every call just
        // dismisses the dialog.
        switch (variant) {
            case 0:
                dialog.dismiss();
                return Unit.INSTANCE;
            default:
                dialog.dismiss();
                return Unit.INSTANCE;
        }
    }
}
