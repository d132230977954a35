/*
 * Saved state for a suspended BoardFlowCollector.emit call: it holds the collector, the value it
 * resumed with and flag bits, and it re-enters emit when resumed.
 */
package app.export2;

import app.callback.Continuation;

import sm.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {
    public final BoardFlowCollector emitter;
    public Object result;
    public int stateBits;

    public EmitContinuation(BoardFlowCollector boardFlowCollector, Continuation continuation) {
        super(continuation);
        this.emitter = boardFlowCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit is set in stateBits to flag the coming emit call as a resumption, and emit
        // is then re-entered with a null value and this continuation.
        this.stateBits |= Integer.MIN_VALUE;
        return this.emitter.emit(null, this);
    }
}
