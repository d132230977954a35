/*
 * Saves the cache and key set of a suspended ResourceCleaner.runSetPhase call. That method is
 * static, so invokeSuspend passes the owning cleaner as the first argument along with this object.
 */
package app.sync;

import java.util.Set;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SetPhaseContinuation extends ContinuationImpl {
    public final ResourceCleaner this$0;
    public ResourceCleaner cache;
    public Set keys;
    public Object result;
    public int label;

    public SetPhaseContinuation(ResourceCleaner resourceCleaner, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = resourceCleaner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit to flag resumption and keeps the lower bits of label.
        this.label = this.label | Integer.MIN_VALUE;
        return ResourceCleaner.runSetPhase(this.this$0, this);
    }
}
