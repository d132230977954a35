/*
 * Turns each received note node into a cold flow that uploads that note as a sticker widget, and
 * passes that flow to the upstream collector. No upload happens here; the work runs only when the
 * emitted flow is collected.
 */
package app.export2

import app.board.layout.GroupBoard
import app.board.layout.OverlayController
import app.geo.NoteId
import app.notes2.SelectNotesForMiroExport as NoteMiroExportRow
import com.quaranix.postit.feature.miro.api.MiroApi
import com.quaranix.postit.persistence.export.miro.MiroExportService
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

internal class ExportNotesCollector(
    private val upstream: FlowCollector<Any?>,
    private val noteContentsByNode: Map<NoteId, NoteMiroExportRow>,
    private val exportService: MiroExportService,
    private val boardName: String,
    private val board: MiroApi.Board,
    private val exportOptions: GroupBoard,
) : FlowCollector<Any?> {

    /**
     * Values must be OverlayController instances or the cast throws ClassCastException. A note
     * with no row in noteContentsByNode is passed on with null content.
     */
    override suspend fun emit(value: Any?) {
        val node = value as OverlayController
        val nodeId = NoteId(node.state.uuid.raw)
        val noteContent = noteContentsByNode[nodeId]
        // Each note becomes its own flow that performs the upload when collected
        upstream.emit(flow(CreateStickerWidgetLambda(
            exportService,
            boardName,
            board,
            exportOptions,
            node,
            noteContent
        )))
    }
}
