/*
 * Exports one stored board to a newly created Miro board and reports progress to the given
 * collector as BoardProgress values. The board and its note rows are read first. Then the remote
 * board is created, and a progress value with zero done is emitted before any upload starts. Group
 * and note uploads are built as two flows of inner flows. They are merged so the inner flows run
 * concurrently, and each value they emit advances the done count.
 */
package app.export2

import android.text.format.DateUtils
import app.debugmenu.ConfigurationException
import app.geo.ItemId
import app.geo.NoteId
import app.notes2.SelectNotesForMiroExport as NoteMiroExportRow
import app.sync.loadBoard
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.R
import com.quaranix.postit.feature.miro.api.MiroRequests
import com.quaranix.postit.persistence.export.miro.MiroExportService
import java.util.Collections
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flattenMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.scan

internal class ExportBoardFlow(
    private val exportService: MiroExportService,
    private val itemId: ItemId,
    private val boardName: String,
) {
    /**
     * Throws ConfigurationException when no board exists for itemId. Otherwise it suspends until
     * the merged upload flow completes, emitting progress along the way.
     */
    suspend operator fun invoke(collector: FlowCollector<BoardProgress>) {
        val board = exportService.syncController.loadBoard(itemId)
            ?: throw ConfigurationException("Board not found (uuid $itemId)")
        // Uses the board's creation time, not the export time.
        val exportDate = DateUtils.formatDateTime(
            exportService,
            board.boardInfo.creationTime.toEpochMilli(),
            DateUtils.FORMAT_SHOW_DATE
                    or DateUtils.FORMAT_SHOW_YEAR
                    or DateUtils.FORMAT_ABBREV_MONTH
        )
        val noteSelectQuery = exportService.database.noteDao.selectNotesForMiroExport(board.boardInfo.uuid)
        // Only notes with a text have a row. The map is read-only and shared by every note upload.
        val noteContentsByNode: Map<NoteId, NoteMiroExportRow> =
            Collections.unmodifiableMap(noteSelectQuery.executeAsList().associateBy { it.uuid })
        // The remote board is created before any upload so its id can go into the progress values
        // and the upload flows. Its description embeds the formatted date.
        val miroBoard =
            exportService.executeApiRequest { _ ->
                exportService.miroApi.createBoard(
                    boardName,
                    MiroRequests.CreateBoard(
                        board.boardInfo.name,
                        exportService.getString(R.string.export_miroBoardDescription_label, exportDate)
                    )
                )
            }
        val bounds = board.bounds
        val boardBounds =
            BoardBounds(
                MiroExportService.toMiroUnits(bounds.left - bounds.left),
                MiroExportService.toMiroUnits(bounds.top - board.bounds.top),
                MiroExportService.toMiroUnits(ViewGeometry.width(bounds)),
                MiroExportService.toMiroUnits(ViewGeometry.height(bounds)),
            )
        // One step per group plus one per note
        val totalItems =
            board.groupsView.sumOf { it.noteList.items.size + 1 }
        // For two groups holding 3 and 1 notes, totalItems is (3+1)+(1+1) = 6, and done starts at
        // 0.
        val initialProgress =
            BoardProgress(
                itemId,
                miroBoard.id,
                boardBounds,
                0,
                totalItems,
            )
        // Emitted before any upload, so the caller gets the remote board id and the total at once.
        collector.emit(initialProgress)
        val groupUploads =
            BoardFlow(
                board.groupsView.asFlow(),
                exportService,
                boardName,
                board,
                miroBoard,
            )
        val noteUploads =
            BoardMapFlow(
                board.groupsView.asSequence().flatMap { it.noteList.items.asSequence() }.asFlow(),
                noteContentsByNode,
                exportService,
                boardName,
                miroBoard,
                board,
            )
        // flattenMerge collects the inner flows concurrently up to its default limit, so uploads
        // finish in no fixed order; groups are only queued ahead of notes. scan emits its seed 0
        // first, so a second value with done 0 follows the initial one. Each value from any inner
        // flow then adds one. conflate lets a slow collector skip intermediate counts, but the
        // last count still arrives.
        flow<Flow<Unit>> {
            emitAll(groupUploads)
            emitAll(noteUploads)
        }
            .flattenMerge()
            // Counts the finished uploads
            .scan(0) { completed, _ -> completed + 1 }
            .conflate()
            .collect { completed ->
                collector.emit(initialProgress.copy(done = completed))
            }
    }
}
