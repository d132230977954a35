package app.export2

import app.board.layout.GroupBoard
import app.board.layout.NoteGroup
import app.network2.NetworkClientImpl
import app.retry.withRetry
import com.quaranix.postit.feature.miro.api.MiroApi
import com.quaranix.postit.persistence.export.miro.MiroExportService
import xp.FlowCollector

internal class CreateTextWidgetLambda(
    private val exportService: MiroExportService,
    private val boardName: String,
    private val exportOptions: GroupBoard,
    private val group: NoteGroup,
    private val board: MiroApi.Board,
) : suspend (FlowCollector<Unit>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Unit>) {
        val boardId = board.id
        val call = ExportGroupCall(boardName, boardId, group, exportService, exportOptions)
        // The cast throws ClassCastException if networking is any other implementation.
        val networking = exportService.networking
        // Runs the Miro call through the network client's retry helper
        withRetry(
            4,
            (networking as NetworkClientImpl).dispatcher,
            exportService.retryContext,
            MiroCallWrapper(exportService, call)
        )
        // Reached only after withRetry returns, so each Unit marks one finished upload for the
        // progress count; a failure propagates instead.
        collector.emit(Unit)
    }
}
