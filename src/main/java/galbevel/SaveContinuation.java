/*
 * Coroutine continuation that resumes GalbeVelViewModel.refreshTrelloAccount for its owner,
 * holding a key field alongside the result.
 */
package galbevel;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SaveContinuation extends ContinuationImpl {

    public Object result;
    public int stateBits;
    public final GalbeVelViewModel owner;
    public String key;

    public SaveContinuation(GalbeVelViewModel owner, ContinuationImpl cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Setting the sign bit of stateBits leaves the low bits intact, before re-entering
        // refreshTrelloAccount with this continuation.
        this.result = result;
        this.stateBits |= Integer.MIN_VALUE;
        return GalbeVelViewModel.refreshTrelloAccount(owner, null, this);
    }
}
