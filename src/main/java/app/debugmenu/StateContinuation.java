/*
 * Continuation for ViewStateStore.update. It records the value it is resumed with and calls update
 * again with itself, so update can continue from its saved label.
 */
package app.debugmenu;

import app.callback.Continuation;
import sm.ContinuationImpl;

public final class StateContinuation extends ContinuationImpl {

    public final ViewStateStore owner;

    public Object result;

    public int label;

    public StateContinuation(ViewStateStore owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // marks the state machine as resumed
        this.label |= Integer.MIN_VALUE;
        return owner.update(null, this);
    }
}
