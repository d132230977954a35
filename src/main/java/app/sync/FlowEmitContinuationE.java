/*
 * Resume frame for a suspended MappingCollector.emit call. invokeSuspend stores the value
 * delivered on resumption and re-enters emit on the saved collector with this object.
 */
package app.sync;

import app.library.MappingCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowEmitContinuationE extends ContinuationImpl {
    public final MappingCollector collector;
    public int label;
    public Object result;

    public FlowEmitContinuationE(MappingCollector mappingCollector, Continuation continuation) {
        super(continuation);
        this.collector = mappingCollector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit to flag resumption, keeping the lower bits of label unchanged.
        this.label = this.label | Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
