/*
 * Resume state for MappingCollector.emit. Each resume stores the incoming value in result, marks
 * label by ORing in Integer.MIN_VALUE, and re-enters emit with null and itself.
 */
package app.sync;

import app.callback.ResultContinuation;
import app.library.MappingCollector;

import coroutines.Continuation;

public final class EmitContinuation2 extends Continuation {
    public int label;
    public final MappingCollector owner;

    public Object result;

    public EmitContinuation2(MappingCollector mappingCollector, ResultContinuation continuation) {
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
