/*
 * Continuation for MappingCollector.emit. It records the value it is resumed with and calls emit
 * again with itself, so emit can continue from its saved label.
 */
package app.debugmenu;

import app.library.MappingCollector;
import app.callback.Continuation;
import sm.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {

    /**
     * Holds the resumed value for emit to read back.
     */
    public Object result;

    public int label;

    public final MappingCollector collector;

    public EmitContinuation(MappingCollector collector, Continuation continuation) {
        super(continuation);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // marks the state machine as resumed
        this.label |= Integer.MIN_VALUE;
        return collector.emit(null, this);
    }
}
