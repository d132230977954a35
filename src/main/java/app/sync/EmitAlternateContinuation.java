/*
 * Resume state for SwitchingFlowCollector.emit, built around a ResultContinuation. invokeSuspend
 * records the value it is resumed with, sets label's sign bit, and calls emit again with a null
 * value and this object, passing emit's return straight back.
 */
package app.sync;

import app.callback.ResultContinuation;
import app.library.SwitchingFlowCollector;

import coroutines.Continuation;

public final class EmitAlternateContinuation extends Continuation {

    public int            label;

    public final SwitchingFlowCollector owner;
    public Object result;
    public EmitAlternateContinuation(SwitchingFlowCollector switchingFlowCollector,
                                     ResultContinuation continuation) {
        super(continuation);
        this.owner = switchingFlowCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;

        Object emit = this.owner.emit(null, this);

        return emit;
    }

}
