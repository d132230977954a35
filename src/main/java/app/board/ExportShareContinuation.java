/*
 * Resumption frame for ExportContentProvider's exportOcrRequests step. The ArchiveTransaction,
 * File and OutputStreamAdapter fields keep that step's working objects alive across the
 * suspension, and result receives the value delivered on resume.
 */
package app.board;

import com.quaranix.postit.persistence.export.ExportContentProvider;

import app.archive.ArchiveTransaction;
import app.io.OutputStreamAdapter;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.File;

public final class ExportShareContinuation extends ContinuationImpl {

    public Object result;

    public ArchiveTransaction document;

    public File file;

    public OutputStreamAdapter scope;

    public int label;

    public final ExportContentProvider provider;

    public ExportShareContinuation(ExportContentProvider provider, ContinuationImpl continuation) {

        super(continuation);

        this.provider = provider;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object result) {

        this.result = result;

        // Setting label's sign bit flags the frame as resuming before access$exportOcrRequests is
        // re-entered with the provider.
        this.label |= Integer.MIN_VALUE;

        return ExportContentProvider.access$exportOcrRequests(this.provider, null, this);

    }

}
