package app.export2;

import app.board.layout.GroupBoard;
import app.board3.FlowOperator;

import com.quaranix.postit.feature.miro.api.MiroApi;
import com.quaranix.postit.persistence.export.miro.MiroExportService;

import mm.Unit;

import app.callback.Continuation;

import rm.CoroutineSingletons;

import xp.Flow;
import xp.FlowCollector;

/**
 * Wraps a source flow; each collection wraps the downstream collector in a new BoardFlowCollector
 * with the filter text, workspace and board.
 */
public final class BoardFlow implements Flow {
    public final GroupBoard workspaceRef;
    public final MiroApi.Board board;
    public final FlowOperator source;
    public final MiroExportService exportService;
    public final String filterText;

    public BoardFlow(FlowOperator flowOperator, MiroExportService miroExportService, String str, GroupBoard groupBoard, MiroApi.Board board) {
        this.source = flowOperator;
        this.exportService = miroExportService;
        this.filterText = str;
        this.workspaceRef = groupBoard;
        this.board = board;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        GroupBoard groupBoard = this.workspaceRef;
        MiroApi.Board board = this.board;
        MiroExportService miroExportService = this.exportService;
        String str = this.filterText;
        // A new collector per collect call keeps separate collections from sharing state.
        BoardFlowCollector boardFlowCollector = new BoardFlowCollector(flowCollector, miroExportService, str, groupBoard, board);
        Object collect = this.source.collect(boardFlowCollector, continuation);
        // The suspend marker must be returned as is so collection can resume; any other result
        // completes with Unit.
        if (collect == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return collect;
        }
        return Unit.INSTANCE;
    }
}
