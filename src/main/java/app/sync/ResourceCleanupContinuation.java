/*
 * Resume state for ResourceCleanerWorker.doWork, held in the worker field. invokeSuspend saves the
 * resume value, sets label's sign bit and calls doWork with this object, returning whatever doWork
 * returns.
 */
package app.sync;

import com.quaranix.postit.persistence.ResourceCleanerWorker;

import coroutines.Continuation;

public final class ResourceCleanupContinuation extends Continuation {
    public final ResourceCleanerWorker worker;

    public Object result;
    public int label;

    public ResourceCleanupContinuation(ResourceCleanerWorker resourceCleanerWorker, Continuation continuation) {
        super(continuation);
        this.worker = resourceCleanerWorker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object b = this.worker.doWork(this);
        return b;
    }
}
