/*
 * Builds a Miro sticker for one note and sends it with retries. CreateStickerWidgetLambda picks
 * the note text, turns newlines into <br> and works out the note's upright size from its rotation.
 * It then passes a call to createStickerWidget to the export service through retryWithTimeout.
 * createStickerWidget turns position, size, colour and alignment into a sticker request, and one
 * Unit is emitted after the request returns.
 */
package app.export2

import app.board.layout.GroupBoard
import android.util.SizeF
import app.board.layout.OverlayController
import app.content.NoteColor
import app.geo.TextAlignment
import app.notes2.SelectNotesForMiroExport as NoteMiroExportRow
import app.result.ApiResult
import app.support.AppUtils
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.feature.miro.api.MiroApi
import com.quaranix.postit.feature.miro.api.MiroRequests
import com.quaranix.postit.persistence.export.miro.MiroExportService
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.FlowCollector
import kotlin.time.Duration
import utils.retryWithTimeout

suspend fun MiroApi.createStickerWidget(
    authorization: String,
    boardId: String,
    text: String?,
    exportService: MiroExportService,
    board: GroupBoard,
    layout: OverlayController,
    template: SizeF,
    wide: Boolean,
    row: NoteMiroExportRow?,
): ApiResult<MiroApi.CreatedWidget> {
    // The note frame's centre is shifted by the selected group's left or top, then made relative
    // to the board's origin before conversion. For example, centre x 50, group left 200 and board
    // left 100 give 150. layout.selected must be non-null, or !! throws.
    val origin = board.bounds
    val bounds = layout.frame
    val groupLeft = layout.selected!!.frame.left
    val x = MiroExportService.toMiroUnits(ViewGeometry.centerX(bounds) + groupLeft - origin.left)
    val groupTop = layout.selected!!.frame.top
    val y = MiroExportService.toMiroUnits(ViewGeometry.centerY(bounds) + groupTop - origin.top)
    // 76.2 mm is the reference note edge
    val scale = min(template.width, template.height) / 76.2f
    // Scale comes from the shorter template edge, so a 76.2 by 101.6 template gives 1.0. Wide
    // notes get a width of 350 and others 199, while the height is 228 in both cases.
    val width = if (wide) 350 else 199
    val height = 228
    // The colour falls back from edited to original to the default yellow, so a null row gets
    // yellow. The result is then mapped to a MiroRequests.BackgroundColor by closestColor.
    val color = row?.editedBackgroundColor
        ?: row?.originalBackgroundColor
        ?: NoteColor.MMM_YELLOW.colorInt
    val backgroundColor = MiroRequests.BackgroundColor.closestColor(color)
    // A null row or a null alignment both end up centred.
    val alignX = when (row?.textAlignment) {
        TextAlignment.LEFT -> MiroRequests.TextAlign.LEFT
        TextAlignment.RIGHT -> MiroRequests.TextAlign.RIGHT
        TextAlignment.CENTER, null -> MiroRequests.TextAlign.CENTER
    }
    val style = MiroRequests.CreateWidget.Sticker.Style(
        backgroundColor,
        MiroRequests.FontFamily.OpenSans,
        999,
        alignX,
        MiroRequests.TextAlignVertical.MIDDLE,
    )
    return this.createWidget(authorization, boardId, MiroRequests.CreateWidget.Sticker(text, x, y, scale, width, height, style))
}

/**
 * Its type is a suspend block over FlowCollector<Unit>, so running it with a collector sends one
 * Unit per sticker request.
 */
internal class CreateStickerWidgetLambda(
    private val exportService: MiroExportService,
    private val boardName: String,
    private val board: MiroApi.Board,
    private val exportOptions: GroupBoard,
    private val node: OverlayController,
    private val noteContent: NoteMiroExportRow?,
) : suspend (FlowCollector<Unit>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Unit>) {
        val boardId = board.id
        // Text order is digitalText unless it is null or empty, then userProvidedText, then
        // detectedText. An empty userProvidedText is still taken.
        val noteText = noteContent?.digitalText?.takeIf { it.isNotEmpty() }
            ?: noteContent?.userProvidedText
            ?: noteContent?.detectedText
        val htmlText = noteText?.replace("\n", "<br>")
        // node.rotation is in radians. It is turned into whole degrees and normalised, so for
        // example 1.5708 becomes 90.
        val degrees = AppUtils.normalizeDegreesInt(Math.toDegrees(node.rotation.toDouble()).toFloat().roundToInt())
        // Notes turned sideways swap their width and height
        val size = if (Math.floorMod(degrees, 180) == 0) SizeF(node.state.width, node.state.height) else SizeF(node.state.height, node.state.width)
        // floorMod leaves 0 and 180 degrees unswapped, while 90 and 270 swap. A square counts as
        // not landscape because the ratio must be above 1.
        val isLandscape = size.width / size.height > 1f
        val call: suspend (MiroApi) -> ApiResult<MiroApi.CreatedWidget> = { it.createStickerWidget(
            boardName,
            boardId,
            htmlText,
            exportService,
            exportOptions,
            node,
            size,
            isLandscape,
            noteContent
        ) }
        val networking = exportService.networking
        // Runs the Miro call through the retry helper: rate-limited calls are sent again, server errors tried
        // up to 4 times
        retryWithTimeout(4, Duration.ZERO, exportService.requestPool) { exportService.executeApiRequest(call) }
        // This runs only after retryWithTimeout returns, so each Unit marks one completed sticker
        // request.
        collector.emit(Unit)
    }
}
