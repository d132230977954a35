/*
 * Resume state for MappingCollector.emit with the same shape as its siblings: result takes the
 * resume value, label gains its sign bit, and emit is called again with this object.
 */
package app.sync;

import app.callback.ResultContinuation;
import app.library.MappingCollector;

import coroutines.Continuation;

public final class FlowEmitContinuation extends Continuation {
    public int label;

    public final MappingCollector owner;

    public Object result;

    public FlowEmitContinuation(MappingCollector mappingCollector, ResultContinuation continuation) {
        super(continuation);
        this.owner = mappingCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
