/*
 * Coroutine continuation that resumes GalbeVelViewModel.refreshMiroAccount for its owner, with
 * fields for an account id and a name.
 */
package galbevel;

import com.quaranix.postit.persistence.accounts.Accounts;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MiroSaveContinuation extends ContinuationImpl {

    public Object result;
    public int stateBits;
    public final GalbeVelViewModel owner;
    public Accounts.Miro.ID accountId;
    public String name;

    public MiroSaveContinuation(GalbeVelViewModel owner, ContinuationImpl cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.stateBits |= Integer.MIN_VALUE;
        return GalbeVelViewModel.refreshMiroAccount(owner, null, null, this);
    }
}
