package app.trello.export2

import android.text.format.DateUtils
import com.quaranix.postit.feature.trello.api.TrelloApi
import com.quaranix.postit.persistence.export.trello.TrelloExportService
import app.content.ParcelableUuid2
import app.analytics.AnalyticsEvent
import kotlinx.coroutines.Dispatchers
import app.debugmenu.ConfigurationException
import flows.ProgressCollector
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import app.notes2.SelectBoardForTrelloExport
import app.geo.ItemId

/**
 * The class [BoardExporter] exports a note board to Trello and emits [BoardProgress] values to the
 * given collector while the export advances.
 *
 * @param exportService The export service used to obtain the Database and the Trello API.
 * @param boardUuid The UUID of the board to be exported.
 * @param organizationId The ID of the organization where the new board will be exported to or null.
 * @param boardName The name of the board on the Trello side which will be created.
 * @param visibility Setting of the visibility of the new board.
 */
internal class BoardExporter(
    private val exportService: TrelloExportService,
    private val boardUuid: ParcelableUuid2,
    private val organizationId: String?,
    private val boardName: String,
    private val visibility: TrelloApi.BoardVisibility
) {
    /**
     * The exporter emits after the board has been created on Trello and for every step reported
     * while its groups are exported.
     */
    suspend fun export(
        flowCollector: FlowCollector<BoardProgress>
    ) {
        val appDb = exportService.database
        val profileStore = appDb.boardQueries
        val boardGroup: SelectBoardForTrelloExport = profileStore
            .selectBoardForTrelloExport(ItemId(boardUuid.raw))
            .executeAsOneOrNull() ?: throw ConfigurationException("Board not found (uuid $boardUuid)")
        // The board's creation date, formatted with these DateUtils flags, becomes the description
        // of the new Trello board.
        val formattedDate = DateUtils.formatDateTime(
            exportService,
            boardGroup.creationDate.toEpochMilli(), 65552
        )
        val creator: BoardCreator =
            BoardCreator(
                exportService, boardName, boardGroup, organizationId, visibility,
                formattedDate
            )
        // Creation is outside the try below, so a failed creation never triggers a delete.
        val board: TrelloApi.Board = exportService.runExclusive { creator.create() }
        // A board created outside the requested organization is only tracked, and the export still
        // goes on.
        if (board.organizationId != organizationId) {
            val analytics = exportService.analytics
            analytics.trackEvent(AnalyticsEvent("Technical-TrelloBoardFellBackToPersonal", emptyMap()))
        }
        val boardId = board.id
        try {
            // progress steps: two per note and one per group
            val size = (boardGroup.noteCount * 2 + boardGroup.groupCount).toInt()
            val initialProgress = BoardProgress(boardUuid, boardId, 0, size)
            flowCollector.emit(initialProgress)
            val groupsFlow = exportService.observeBoards(
                boardName,
                boardUuid,
                boardId
            )
            groupsFlow.collect(ProgressCollector(flowCollector, 6, initialProgress))
        } catch (e: Throwable) {
            // the board created on Trello is removed in the background before the error propagates
            // Catches every Throwable, cancellation included, and launches the delete in the
            // application scope without awaiting it. This keeps the rethrow prompt and stops the
            // delete from being tied to this coroutine.
            exportService.applicationScope.launch(Dispatchers.Default) {
                exportService.runExclusive { trelloApi ->
                    BoardDeleter(boardName, boardId).delete(trelloApi)
                }
            }
            // The original error still reaches the caller after the cleanup has been scheduled.
            throw e
        }
    }
}
