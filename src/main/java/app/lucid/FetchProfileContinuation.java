/*
 * Resume frame for LucidRepository.fetchProfile, keeping one String in L$0 across the suspension.
 * invokeSuspend stores the delivered result and calls fetchProfile again, passing null for the
 * string argument and this frame.
 */
package app.lucid;

import coroutines.Continuation;

public final class FetchProfileContinuation extends Continuation {
    public String L$0;
    public int label;
    public final LucidRepository this$0;
    public Object result;
    
    public FetchProfileContinuation(LucidRepository repository, Continuation completion) {
        super(completion);
        this$0 = repository;
    }
    
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks the state machine as resumed
        label |= 0x80000000;
        return this$0.fetchProfile(null, this);
    }
}
