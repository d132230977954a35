/*
 * Resumption frame for MappingCollector.emit: value takes the result delivered on resume, and
 * label records the step.
 */
package app.library;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ItemEmitContinuation extends ContinuationImpl {

    public Object value;

    public int label;

    public final MappingCollector owner;

    public ItemEmitContinuation(MappingCollector owner, Continuation continuation) {

        super(continuation);

        this.owner = owner;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object value) {

        this.value = value;

        // Setting label's sign bit flags the resume. The return from emit, which may be
        // COROUTINE_SUSPENDED, is returned unchanged.
        this.label |= Integer.MIN_VALUE;

        return this.owner.emit(null, this);

    }

}
