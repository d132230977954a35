/*
 * Frame that lets SwitchingFlowCollector.emit suspend and resume. It keeps a FlowCollector in
 * cursor across the suspension and the resumed result in value.
 */
package app.trello.export;

import app.library.SwitchingFlowCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.flow.FlowCollector;

public final class BoardEmitContinuation extends ContinuationImpl {

    public FlowCollector cursor;

    public Object value;

    public int label;

    public final SwitchingFlowCollector owner;

    public BoardEmitContinuation(SwitchingFlowCollector owner, Continuation continuation) {

        super(continuation);

        this.owner = owner;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object value) {

        this.value = value;

        // The sign bit on label flags the frame as resuming before emit is re-entered with it.
        this.label |= Integer.MIN_VALUE;

        return this.owner.emit(null, this);

    }

}
