/*
 * Creates a centred text label on the Miro board for one note group and sends it through the same
 * retry path as stickers. CreateTextWidgetLambda wraps createTextWidget in a call over MiroApi,
 * runs it through retryWithTimeout with the export service's request pool, and emits one Unit once
 * that returns.
 */
package app.export2

import app.board.layout.GroupBoard
import app.board.layout.NoteGroup
import app.result.ApiResult
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.R
import com.quaranix.postit.feature.miro.api.MiroApi
import com.quaranix.postit.feature.miro.api.MiroRequests
import com.quaranix.postit.persistence.export.miro.MiroExportService
import kotlinx.coroutines.flow.FlowCollector
import kotlin.time.Duration
import utils.retryWithTimeout

suspend fun MiroApi.createTextWidget(
    authorization: String,
    boardId: String,
    group: NoteGroup,
    exportService: MiroExportService,
    board: GroupBoard,
): ApiResult<MiroApi.CreatedWidget> {
    val origin = board.bounds
    val groupBounds = group.frame
    // Untitled groups get the localised unnamed-group label.
    val name = group.title ?: exportService.getString(R.string.export_miroUnnamedGroup_label)
    // x is the group's centre relative to the board's left edge, and y is 20 above the group's
    // top, relative to the board's top. For example, top 300 and board top 100 give 180 before
    // conversion to Miro units.
    val x = MiroExportService.toMiroUnits(ViewGeometry.centerX(groupBounds) - origin.left)
    // Label sits slightly above the group
    val y = MiroExportService.toMiroUnits(groupBounds.top - 20.0f - origin.top)
    val style = MiroRequests.CreateWidget.Text.Style(fontSize = 48, textAlign = MiroRequests.TextAlign.CENTER)
    return this.createWidget(authorization, boardId, MiroRequests.CreateWidget.Text(name, x, y, style = style))
}

/**
 * Holds one group's export inputs. Invoking it with a collector runs the request and then signals
 * completion.
 */
internal class CreateTextWidgetLambda(
    private val exportService: MiroExportService,
    private val boardName: String,
    private val exportOptions: GroupBoard,
    private val group: NoteGroup,
    private val board: MiroApi.Board,
) : suspend (FlowCollector<Unit>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Unit>) {
        val boardId = board.id
        val call: suspend (MiroApi) -> ApiResult<MiroApi.CreatedWidget> =
            { it.createTextWidget(boardName, boardId, group, exportService, exportOptions) }
        val networking = exportService.networking
        // Runs the Miro call through the retry helper: rate-limited calls are sent again, server errors tried
        // up to 4 times
        retryWithTimeout(4, Duration.ZERO, exportService.requestPool) { exportService.executeApiRequest(call) }
        // One Unit is sent per finished label, only after the retry helper returns.
        collector.emit(Unit)
    }
}
