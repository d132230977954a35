/*
 * Resume state for MappingCollector.emit, whose owner field is declared last. invokeSuspend keeps
 * the resume value in result, ORs Integer.MIN_VALUE into label and re-enters emit with null and
 * itself.
 */
package app.sync;

import app.callback.ResultContinuation;
import app.library.MappingCollector;

import coroutines.Continuation;

public final class RecordContinuation extends Continuation {

    public Object result;
    public int label;
    public RecordContinuation(MappingCollector mappingCollector, ResultContinuation resultContinuation) {
        super(resultContinuation);
        this.owner = mappingCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object emit = this.owner.emit(null, this);

        return emit;
    }
    public final MappingCollector owner;
}
