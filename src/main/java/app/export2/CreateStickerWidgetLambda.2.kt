package app.export2

import app.angles.floorMod
import app.angles.normalizeRadians
import app.board.layout.GroupBoard
import app.board.layout.OverlayController
import app.network2.NetworkClientImpl
import app.notes2.NoteMiroExportRow
import app.retry.withRetry
import app.sizes.swapWidthAndHeight
import com.quaranix.postit.feature.miro.api.MiroApi
import com.quaranix.postit.persistence.export.miro.MiroExportService
import kotlin.math.roundToInt
import xp.FlowCollector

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
        // An empty digitalText falls through, but userProvidedText and detectedText are used even
        // when empty.
        val noteText = noteContent?.digitalText?.takeIf { it.isNotEmpty() }
            ?: noteContent?.userProvidedText
            ?: noteContent?.detectedText
        val htmlText = noteText?.replace("\n", "<br>")
        // Whole degrees after normalizing, e.g. 1.5708 rad gives 90.
        val degrees = Math.toDegrees(normalizeRadians(node.rotation).toDouble()).toFloat().roundToInt()
        // Notes turned sideways swap their width and height
        val size = if (floorMod(degrees, 180) == 0) node.state.size else swapWidthAndHeight(node.state.size)
        // A square note, ratio exactly 1, counts as portrait.
        val isLandscape = size.aspectRatio.value() > 1f
        val call = ExportNoteCall(
            boardName,
            boardId,
            htmlText,
            exportService,
            exportOptions,
            node,
            size,
            isLandscape,
            noteContent
        )
        val networking = exportService.networking
        // Runs the Miro call through the network client's retry helper
        withRetry(
            4,
            (networking as NetworkClientImpl).dispatcher,
            exportService.retryContext,
            MiroCallWrapper(exportService, call)
        )
        // Reached only after the upload succeeds, so each Unit counts one finished note.
        collector.emit(Unit)
    }
}
