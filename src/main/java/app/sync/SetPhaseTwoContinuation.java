/*
 * Keeps the cache, key set and loop index of a suspended ResourceCleaner.runSetPhaseTwo call.
 * invokeSuspend passes the owning cleaner and this object to that static method after storing the
 * resumed value.
 */
package app.sync;

import java.util.Set;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SetPhaseTwoContinuation extends ContinuationImpl {
    public final ResourceCleaner this$0;
    public ResourceCleaner cache;
    public int index;
    public Set keys;
    public Object result;
    public int label;

    public SetPhaseTwoContinuation(ResourceCleaner resourceCleaner, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = resourceCleaner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit to mark a resumed frame and leaves the other bits of label unchanged.
        this.label = this.label | Integer.MIN_VALUE;
        return ResourceCleaner.runSetPhaseTwo(this.this$0, this);
    }
}
