/*
 * Flow that, when collected, routes a source flow's values through an ExportNotesCollector bound
 * to a board map, export service, board name, board and workspace. All of these are fixed at
 * construction and shared by every collection of this instance, and each collect call gets its own
 * collector.
 */
package app.export2;

import app.board.layout.GroupBoard;

import com.quaranix.postit.feature.miro.api.MiroApi;
import com.quaranix.postit.persistence.export.miro.MiroExportService;

import java.util.Map;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class BoardMapFlow implements Flow<Flow<Unit>> {
    public final Map boardMap;
    public final Flow source;
    public final MiroExportService exportService;
    public final String boardName;
    public final MiroApi.Board board;
    public final GroupBoard workspace;

    /**
     * Constructor parameters come in a different order from the collector's arguments below (map
     * before service, board before workspace), so keep the two in step when either changes.
     */
    public BoardMapFlow(Flow source, Map map, MiroExportService miroExportService, String boardName, MiroApi.Board board, GroupBoard groupBoard) {
        this.source = source;
        this.boardMap = map;
        this.exportService = miroExportService;
        this.boardName = boardName;
        this.board = board;
        this.workspace = groupBoard;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        ExportNotesCollector boardMapFlowCollector = new ExportNotesCollector(flowCollector, this.boardMap, this.exportService, this.boardName, this.board, this.workspace);
        Object collect = this.source.collect(boardMapFlowCollector, continuation);
        // The suspension marker is passed up as-is; a collection that completes reports Unit
        // instead of the source's own result.
        if (collect == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return collect;
        }
        return Unit.INSTANCE;
    }
}
