/*
 * Holds the saved state of a resumable AccountDeleteViewModel.deleteAccount call (reason, step
 * label and last result) and passes itself back to deleteAccount when resumed.
 */
package app.account.delete;

import coroutines.ContinuationImpl;

public final class DeleteContinuation extends ContinuationImpl {
    public DeleteReasonBase reason;
    public int label;
    public final AccountDeleteViewModel owner;

    public Object result;

    public DeleteContinuation(AccountDeleteViewModel accountDeleteViewModel, ContinuationImpl continuation) {
        super(continuation);
        this.owner = accountDeleteViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit before re-entering, e.g. label 1 becomes 1 | Integer.MIN_VALUE =
        // -2147483647.
        this.label |= Integer.MIN_VALUE;
        return this.owner.deleteAccount(this);
    }
}
