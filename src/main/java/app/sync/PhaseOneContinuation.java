/*
 * Resume frame for the static ResourceCleaner.runPhaseOne. invokeSuspend passes the owning cleaner
 * as the first argument and this object as the continuation, after saving the resumed value.
 */
package app.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PhaseOneContinuation extends ContinuationImpl {
    public final ResourceCleaner this$0;
    public ResourceCleaner current;
    public Object result;
    public int label;

    public PhaseOneContinuation(ResourceCleaner resourceCleaner, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = resourceCleaner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit to flag a resumed frame and keeps the lower bits of label.
        this.label = this.label | Integer.MIN_VALUE;
        return ResourceCleaner.runPhaseOne(this.this$0, this);
    }
}
