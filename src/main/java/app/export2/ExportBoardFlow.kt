package app.export2

import android.text.format.DateUtils
import app.debugmenu.ConfigurationException
import app.geo.ItemId
import app.geo.SyncId
import app.notes2.EntityFactory2
import app.notes2.NoteMiroExportRow
import app.notes2.NoteSelectQuery
import app.notes2.RowMapper
import app.outcome.Value
import app.query.MapRowCollector
import app.shape.findBoardByUuid
import app.storage.AppDatabaseImpl
import com.google.android.gms.internal.measurement.c5_2
import com.google.android.gms.internal.measurement.h4_2
import com.quaranix.postit.R
import com.quaranix.postit.feature.miro.api.MiroRequests
import com.quaranix.postit.persistence.export.miro.MiroExportService
import java.util.Collections
import xp.Flow
import xp.FlowCollector
import xp.asFlow
import xp.conflate
import xp.emitAll
import xp.flattenMerge
import xp.flow
import xp.scan

internal class ExportBoardFlow(
    private val exportService: MiroExportService,
    private val itemId: ItemId,
    private val boardName: String,
) {
    suspend operator fun invoke(collector: FlowCollector<Any?>) {
        val board = exportService.database.findBoardByUuid(itemId)
            ?: throw ConfigurationException("Board not found (uuid $itemId)")
        // Uses the board's last update time, not the export time.
        val exportDate = DateUtils.formatDateTime(
            exportService,
            board.boardInfo.updatedAt.toEpochMilli(),
            DateUtils.FORMAT_SHOW_DATE
                    or DateUtils.FORMAT_SHOW_YEAR
                    or DateUtils.FORMAT_ABBREV_MONTH
        )
        val noteQueries = (exportService.database as AppDatabaseImpl).noteQueries
        val noteSelectQuery =
            NoteSelectQuery(
                noteQueries,
                board.boardInfo.uuid,
                RowMapper(EntityFactory2(4), 21, noteQueries),
                0.toByte(),
                false
            )
        // Assumes the query outcome is a Value; any other outcome throws ClassCastException. The
        // map is read-only and shared by every note upload.
        @Suppress("UNCHECKED_CAST")
        val noteContentsByNode: Map<SyncId, NoteMiroExportRow> =
            Collections.unmodifiableMap(
                (noteSelectQuery.execute(MapRowCollector(14, noteSelectQuery)) as Value).value
                        as Map<SyncId, NoteMiroExportRow>
            )
        // Created once, before any progress, because every BoardProgress carries its id.
        val miroBoard =
            exportService.executeWithRetry { _ ->
                exportService.miroApi.createBoard(
                    boardName,
                    MiroRequests.CreateBoard(
                        board.boardInfo.title,
                        exportService.getString(R.string.export_miroBoardDescription_label, exportDate)
                    )
                )
            }
        val bounds = board.bounds
        val boardBounds =
            BoardBounds(
                left = MiroExportService.toPixels(bounds.left - bounds.left),
                top = MiroExportService.toPixels(bounds.top - board.bounds.top),
                width = MiroExportService.toPixels(h4_2.I(bounds)),
                height = MiroExportService.toPixels(h4_2.z(bounds)),
            )
        // One step per group plus one per note
        val totalItems =
            board.groupsView.sumOf { it.noteList.items.size + 1 }
        val initialProgress =
            BoardProgress(
                itemId,
                miroBoard.id,
                boardBounds,
                0,
                totalItems,
            )
        collector.emit(initialProgress)
        val groupUploads =
            ExportPagesFlow(
                c5_2.H(board.groupsView).asFlow(),
                exportService,
                boardName,
                board,
                miroBoard,
            )
        val noteUploads =
            ExportNotesFlow(
                board.groupsView.asSequence().flatMap { it.noteList.items.asSequence() }.asFlow(),
                noteContentsByNode,
                exportService,
                boardName,
                miroBoard,
                board,
            )
        // Group uploads are queued before note uploads, but flattenMerge runs several at once, so
        // completions can arrive in any order.
        flow<Flow<Unit>> {
            emitAll(groupUploads)
            emitAll(noteUploads)
        }
            .flattenMerge()
            // Counts the finished uploads
            .scan(0) { completed, _ -> completed + 1 }
            .conflate()
            .collect { completed ->
                collector.emit(initialProgress.copy(completedItems = completed))
            }
    }
}
