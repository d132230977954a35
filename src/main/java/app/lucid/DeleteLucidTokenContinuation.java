/*
 * Suspended state for DeleteLucidTokenWorker.doWork. label tracks where execution stopped, and
 * result holds the value or failure delivered on resume. invokeSuspend saves that result, then
 * re-enters doWork with this continuation.
 */
package app.lucid;

import com.quaranix.postit.feature.lucid.api.DeleteLucidTokenWorker;

import coroutines.Continuation;

public final class DeleteLucidTokenContinuation extends Continuation {
    public int label;
    public final DeleteLucidTokenWorker this$0;
    public Object result;
    
    public DeleteLucidTokenContinuation(DeleteLucidTokenWorker worker, Continuation completion) {
        super(completion);
        this$0 = worker;
    }
    
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks the state machine as resumed
        label |= 0x80000000;
        return this$0.doWork(this);
    }
}
