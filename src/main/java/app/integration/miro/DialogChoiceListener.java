/*
 * Dialog button listener that resumes a waiting coroutine with an AuthResult picked by the variant
 * fixed at construction, not by which button was pressed.
 */
package app.integration.miro;

import android.content.DialogInterface;

import auth.AuthResult;

import kotlinx.coroutines.CancellableContinuation;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {

    public final int variant;
    public final CancellableContinuation continuation;

    public DialogChoiceListener(CancellableContinuation continuation, int variant) {
        this.variant = variant;
        this.continuation = continuation;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Variants 0 and 2 resume with CANCEL; 1 and any other value resume with PROCEED. The
        // which argument is never read.
        switch (variant) {
            case 0:
                continuation.resumeWith(AuthResult.CANCEL);
                return;
            case 1:
                continuation.resumeWith(AuthResult.PROCEED);
                return;
            case 2:
                continuation.resumeWith(AuthResult.CANCEL);
                return;
            default:
                continuation.resumeWith(AuthResult.PROCEED);
                return;
        }
    }
}
