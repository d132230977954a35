/*
 * Another resume holder for MappingCollector.emit, wrapping a ResultContinuation. invokeSuspend
 * sets result, turns on label's sign bit while keeping its low bits, and calls emit with null and
 * itself.
 */
package app.sync;

import app.callback.ResultContinuation;
import app.library.MappingCollector;

import coroutines.Continuation;

public final class FlowCollectContinuation extends Continuation {
    public int label;
    public final MappingCollector owner;

    public Object result;

    public FlowCollectContinuation(MappingCollector mappingCollector, ResultContinuation continuation) {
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
