/*
 * Resumption frame for ExportContentProvider's exportBoard2 step. The ArchiveTransaction in
 * document and the File in file carry that step's working values across the suspension, and result
 * receives what the awaited call returned.
 */
package app.board;

import com.quaranix.postit.persistence.export.ExportContentProvider;

import app.archive.ArchiveTransaction;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.File;

public final class ExportFileContinuation extends ContinuationImpl {

    public Object result;

    public ArchiveTransaction document;

    public File file;

    public int label;

    public final ExportContentProvider provider;

    public ExportFileContinuation(ExportContentProvider provider, ContinuationImpl continuation) {

        super(continuation);

        this.provider = provider;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object result) {

        this.result = result;

        // label's sign bit flags the resume before access$exportBoard2 is called with the provider
        // and this frame.
        this.label |= Integer.MIN_VALUE;

        return ExportContentProvider.access$exportBoard2(this.provider, null, this);

    }

}
