/*
 * Resume frame for a suspended NoteRepository.runPipeline call. invokeSuspend stores the delivered
 * value and re-enters runPipeline with this object.
 */
package app.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PipelineContinuation extends ContinuationImpl {
    public final NoteRepository this$0;
    public Object result;
    public int label;

    public PipelineContinuation(NoteRepository repository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit to flag this frame as resumed and keeps the remaining bits of label.
        this.label = this.label | Integer.MIN_VALUE;
        return this.this$0.runPipeline(this);
    }
}
