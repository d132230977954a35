/*
 * Keeps the loop index of a suspended ResourceCleaner.cleanup call. invokeSuspend saves the
 * resumed value and calls cleanup again with this object.
 */
package app.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PhaseThreeContinuation extends ContinuationImpl {
    public final ResourceCleaner cache;
    public int index;
    public Object result;
    public int label;

    public PhaseThreeContinuation(ResourceCleaner resourceCleaner, ContinuationImpl continuation) {
        super(continuation);
        this.cache = resourceCleaner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit to mark resumption and leaves the other bits of label unchanged.
        this.label = this.label | Integer.MIN_VALUE;
        return this.cache.cleanup(this);
    }
}
