/*
 * Frame that lets MappingCollector.emit suspend and resume, with the resumed result kept in value.
 */
package app.library;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PageEmitContinuation extends ContinuationImpl {

    public Object value;

    public int label;

    public final MappingCollector owner;

    public PageEmitContinuation(MappingCollector owner, Continuation continuation) {

        super(continuation);

        this.owner = owner;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object value) {

        this.value = value;

        // label's sign bit distinguishes this resumption from a fresh emit call before emit is
        // re-entered.
        this.label |= Integer.MIN_VALUE;

        return this.owner.emit(null, this);

    }

}
