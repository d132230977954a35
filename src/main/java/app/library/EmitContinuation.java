/*
 * Resumption frame for SwitchingFlowCollector.emit. value receives the resumed result, and label
 * records the step reached.
 */
package app.library;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {

    public Object value;

    public int label;

    public final SwitchingFlowCollector owner;

    public EmitContinuation(SwitchingFlowCollector owner, Continuation continuation) {

        super(continuation);

        this.owner = owner;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object value) {

        this.value = value;

        // The sign bit on label marks a resumption before emit runs again with this frame.
        this.label |= Integer.MIN_VALUE;

        return this.owner.emit(null, this);

    }

}
