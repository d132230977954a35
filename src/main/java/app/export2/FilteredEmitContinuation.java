/*
 * Saved state for a suspended BoardMapFlowCollector.emit call; on resume it stores the incoming
 * value, sets the sign bit of stateBits and re-enters emit with a null value and itself.
 */
package app.export2;

import app.callback.Continuation;

import sm.ContinuationImpl;

public final class FilteredEmitContinuation extends ContinuationImpl {
    /**
     * The collector whose emit is re-entered each time this continuation resumes.
     */
    public final BoardMapFlowCollector emitter;
    public Object result;
    public int stateBits;

    public FilteredEmitContinuation(BoardMapFlowCollector boardMapFlowCollector, Continuation continuation) {
        super(continuation);
        this.emitter = boardMapFlowCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateBits |= Integer.MIN_VALUE;
        return this.emitter.emit(null, this);
    }
}
