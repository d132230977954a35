package app.library

import app.geo.ItemId
import app.geo.SyncId
import app.note.Board
import app.note.SingleNote
import app.notes2.SelectAllBoards
import app.sync.NoteRepository
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlin.coroutines.Continuation

/**
 * The library's search state for one search index: the query the view holds (the presenter's
 * actionState, null while not searching) with the user's boards whose search terms match it, every
 * word of the query starting one of a board's terms (ignoring case).
 */
internal class StartedStateProvider(
    continuation: Continuation<*>?,
    private val presenter: LibraryPresenter,
    private val operations: BoardOperations,
) : suspend (FlowCollector<Pair<String?, List<Board>>>, Map<ItemId, Set<String>>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Pair<String?, List<Board>>>, index: Map<ItemId, Set<String>>) {
        val repository = operations.boardRepository as NoteRepository
        collector.emitAll(combine(repository.boards, presenter.actionState) { rows, query ->
            val searchQuery = query as String?
            val boards = rows.map(::board)
            val words = searchQuery?.split(' ')?.filter { it.isNotBlank() }.orEmpty()
            searchQuery to if (words.isEmpty()) boards else boards.filter { board ->
                TagFilter(1, words).invoke(java.util.AbstractMap.SimpleEntry(board.uuid, index[board.uuid].orEmpty()))
            }
        })
    }

    /** A board row as the library shows it: empty without notes, with its note's summary when it holds one. */
    private fun board(row: SelectAllBoards) = Board(
        row.uuid, row.thumbnailUuid, row.name, row.creationDate, row.noteCount == 0L,
        if (row.noteCount == 1L && row.noteUuid != null && row.noteContentImageUuid != null) {
            SingleNote(SyncId(row.noteUuid.raw), app.geo.NoteId(row.noteContentImageUuid.raw), row.noteRotation ?: 0f, row.noteWidth ?: 0f, row.noteHeight ?: 0f)
        } else null,
        row.isUneditedWelcomeBoard, row.welcomeBoardID, row.syncState, row.changeTimestamp, row.lastSyncedTimestamp,
        row.changeHash, row.parentHash, row.syncedHash, row.isDeleted, row.userId, row.syncError, row.hasLocalModifications,
    )
}
