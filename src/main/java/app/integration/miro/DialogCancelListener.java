/*
 * Dialog cancel listener that resumes a waiting coroutine with AuthResult.CANCEL when the dialog
 * is cancelled, so the suspended auth flow continues with a cancel outcome.
 */
package app.integration.miro;

import android.content.DialogInterface;

import auth.AuthResult;

import kotlinx.coroutines.CancellableContinuation;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int variant;
    public final CancellableContinuation continuation;

    public DialogCancelListener(CancellableContinuation continuation, int variant) {
        this.variant = variant;
        this.continuation = continuation;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Both branches resume with CANCEL, so the variant does not change the result.
        switch (variant) {
            case 0:
                continuation.resumeWith(AuthResult.CANCEL);
                return;
            default:
                continuation.resumeWith(AuthResult.CANCEL);
                return;
        }
    }
}
