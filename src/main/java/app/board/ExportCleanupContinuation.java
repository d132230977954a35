/*
 * Resumption frame for ExportContentProvider's exportImage step. It keeps the provider, takes the
 * resumed value into result, and calls the static access$exportImage with the provider as its
 * first argument.
 */
package app.board;

import com.quaranix.postit.persistence.export.ExportContentProvider;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ExportCleanupContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final ExportContentProvider provider;

    public ExportCleanupContinuation(ExportContentProvider provider, ContinuationImpl continuation) {

        super(continuation);

        this.provider = provider;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object result) {

        this.result = result;

        // Flagging the sign bit of label distinguishes a resumed frame from a fresh call.
        this.label |= Integer.MIN_VALUE;

        return ExportContentProvider.access$exportImage(this.provider, null, this);

    }

}
