/*
 * Turns each received note group into a cold flow that uploads that group as a text widget. The
 * flow is passed upstream to be collected later rather than uploading immediately.
 */
package app.export2

import app.board.layout.GroupBoard
import app.board.layout.NoteGroup
import com.quaranix.postit.feature.miro.api.MiroApi
import com.quaranix.postit.persistence.export.miro.MiroExportService
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

internal class ExportPagesCollector(
    private val upstream: FlowCollector<Any?>,
    private val exportService: MiroExportService,
    private val boardName: String,
    private val exportOptions: GroupBoard,
    private val board: MiroApi.Board,
) : FlowCollector<Any?> {

    /**
     * Any value that is not a NoteGroup makes the cast throw ClassCastException.
     */
    override suspend fun emit(value: Any?) {
        val group = value as NoteGroup
        // Each group becomes its own flow that performs the upload when collected
        upstream.emit(flow(CreateTextWidgetLambda(
            exportService,
            boardName,
            exportOptions,
            group,
            board
        )))
    }
}
