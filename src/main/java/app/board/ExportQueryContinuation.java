/*
 * Resumption frame for ExportContentProvider's exportNote step. The first, second and state fields
 * hold that step's intermediate values across the suspension, result receives the resumed value,
 * and label tracks the step reached.
 */
package app.board;

import com.quaranix.postit.persistence.export.ExportContentProvider;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ExportQueryContinuation extends ContinuationImpl {

    public Object result;

    public Object first;

    public Object second;

    public int state;

    public int label;

    public final ExportContentProvider provider;

    public ExportQueryContinuation(ExportContentProvider provider, ContinuationImpl continuation) {

        super(continuation);

        this.provider = provider;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object result) {

        this.result = result;

        // The sign bit marks a resume, and access$exportNote then continues from this frame.
        this.label |= Integer.MIN_VALUE;

        return ExportContentProvider.access$exportNote(this.provider, null, this);

    }

}
