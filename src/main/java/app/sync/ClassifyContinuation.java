/*
 * Holds the ItemId of a suspended SyncCoordinator.classify call. The coordinator is kept in the
 * field named classifier, and invokeSuspend resumes classify with this object.
 */
package app.sync;

import app.geo.ItemId;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ClassifyContinuation extends ContinuationImpl {
    public ItemId detector;
    public final SyncCoordinator classifier;
    public Object result;
    public int label;

    public ClassifyContinuation(SyncCoordinator coordinator, ContinuationImpl continuation) {
        super(continuation);
        this.classifier = coordinator;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resumed frame, and the other bits of label stay as they are.
        this.label = this.label | Integer.MIN_VALUE;
        return this.classifier.classify(null, this);
    }
}
