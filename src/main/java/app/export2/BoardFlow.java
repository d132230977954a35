/*
 * Builds a flow whose collection sends a source flow's values through an export collector that
 * carries fixed board context. The name, workspace, board and export service are captured once at
 * construction and reused unchanged by every collection, so collecting the same instance twice
 * exports against the same board.
 */
package app.export2;

import app.board.layout.GroupBoard;

import com.quaranix.postit.feature.miro.api.MiroApi;
import com.quaranix.postit.persistence.export.miro.MiroExportService;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Wraps a source flow; each collection wraps the downstream collector in a new ExportPagesCollector
 * with the board name, workspace and board.
 */
public final class BoardFlow implements Flow<Flow<Unit>> {
    public final GroupBoard workspaceRef;
    public final MiroApi.Board board;
    public final Flow source;
    public final MiroExportService exportService;
    public final String boardName;

    public BoardFlow(Flow source, MiroExportService miroExportService, String boardName, GroupBoard groupBoard, MiroApi.Board board) {
        this.source = source;
        this.exportService = miroExportService;
        this.boardName = boardName;
        this.workspaceRef = groupBoard;
        this.board = board;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        // A new collector is built on each call, so no collector instance is shared between
        // collections.
        ExportPagesCollector boardFlowCollector = new ExportPagesCollector(flowCollector, this.exportService, this.boardName, this.workspaceRef, this.board);
        Object collect = this.source.collect(boardFlowCollector, continuation);
        // When the source suspends, the suspended marker is passed up unchanged so the caller can
        // resume later; otherwise the source's result is replaced by Unit.
        if (collect == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return collect;
        }
        return Unit.INSTANCE;
    }
}
