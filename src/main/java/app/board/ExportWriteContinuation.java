/*
 * Resumption frame for ExportContentProvider's exportImageFile step, holding the provider and
 * taking the resumed value into result.
 */
package app.board;

import com.quaranix.postit.persistence.export.ExportContentProvider;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ExportWriteContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final ExportContentProvider provider;

    public ExportWriteContinuation(ExportContentProvider provider, ContinuationImpl continuation) {

        super(continuation);

        this.provider = provider;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object result) {

        this.result = result;

        // The sign bit of label marks a resumption. The call's return, which may be
        // COROUTINE_SUSPENDED again, is returned as is.
        this.label |= Integer.MIN_VALUE;

        return ExportContentProvider.access$exportImageFile(this.provider, null, this);

    }

}
