/*
 * Saves the suspended state of MappingCollector.emit: value receives what the awaited call
 * delivers on resumption, and label tracks which step emit had reached.
 */
package app.board;

import app.library.MappingCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BoardEmitContinuation extends ContinuationImpl {

    public Object value;

    public int label;

    public final MappingCollector owner;

    public BoardEmitContinuation(MappingCollector owner, Continuation continuation) {

        super(continuation);

        this.owner = owner;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object value) {

        this.value = value;

        // The sign bit on label marks this frame as resuming before emit is re-entered with it.
        this.label |= Integer.MIN_VALUE;

        return this.owner.emit(null, this);

    }

}
