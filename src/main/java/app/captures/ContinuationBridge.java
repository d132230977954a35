/*
 * Continuation object for StateCollector.submitItems: invokeSuspend saves the incoming value, sets
 * the top bit of resultState and calls submitItems again with a null item and this object.
 */
package app.captures;

import app.flow.StateCollector;

public final class ContinuationBridge extends sm.c_2 {
    public Object result;
    public int resultState;
    public final StateCollector source;

    public ContinuationBridge(StateCollector source, qm.d_2 continuation) {
        super(continuation);
        this.source = source;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the suspended call as resuming
        this.resultState |= Integer.MIN_VALUE;
        return this.source.submitItems(null, this);
    }
}
