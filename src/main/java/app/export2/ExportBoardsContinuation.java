/*
 * Saved state for a suspended MiroExportService.exportBoard call. Besides the service, it holds
 * slots for a board id, an iterator over boards to export, the current board, a sink, a
 * destination and intermediate results, which carry exportBoard's progress across suspensions.
 */
package app.export2;

import app.analytics.SharingAnalytics;
import app.analytics.SuccessState;
import app.note.BoardDetails;

import com.quaranix.postit.persistence.export.miro.MiroExportService;

import java.util.Iterator;

import sm.ContinuationImpl;

public final class ExportBoardsContinuation extends ContinuationImpl {
    public String boardId;
    public SuccessState board;
    public BoardDetails exportSink;
    public Destination state;
    public final MiroExportService exportService;
    public int stateBits;
    public Object tempBoards;
    public Object resumeValue;
    public Object tempResult;
    public Iterable boardsToExport;
    public SharingAnalytics workspace;
    public Iterator boardIterator;

    public ExportBoardsContinuation(MiroExportService miroExportService, ContinuationImpl continuation) {
        super(continuation);
        this.exportService = miroExportService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.resumeValue = obj;
        // Resuming stores the value, sets the sign bit of stateBits, and re-enters exportBoard
        // with null arguments and this object as its continuation.
        this.stateBits |= Integer.MIN_VALUE;
        return this.exportService.exportBoard(null, null, this);
    }
}
