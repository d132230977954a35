package app.sync

import app.board2.BoardMaintenanceAction
import app.geo.ItemId
import app.note.BoardModel
import app.note.DeletionState
import app.note.SyncState
import app.notes2.Board
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/*
 * The board side of cloud sync as app.tormera.TormeRaManager uses it (its BoardSyncer is this
 * repository): resetting, discarding and claiming boards for the signed-in user.
 */

/** A board the server no longer has is uploaded again from scratch. */
val Board.needsFullSync: Boolean
    get() = syncError == DeletionState.DELETED_REMOTELY

/** Forgets what was last synced of the boards, so their next sync starts from scratch. */
suspend fun NoteRepository.resetSyncState(boards: Set<ItemId>) = withContext(Dispatchers.IO) {
    boards.forEach { boardId ->
        val board = database.boardQueries.selectByUuid(boardId).executeAsOneOrNull() ?: return@forEach
        database.boardQueries.updateBoardFields(SyncState.NONE, null, board.changeTimestamp, board.changeHash, null, null, boardId)
    }
}

/** Drops the records of the board's synced files: every file goes up again. */
suspend fun NoteRepository.prepareFullSync(boardId: ItemId) = withContext(Dispatchers.IO) {
    database.syncedFiles.deleteByBoard(boardId)
}

/** Deletes the boards for good. */
suspend fun NoteRepository.discardBoards(boards: Set<ItemId>) = withContext(Dispatchers.IO) {
    database.boardQueries.deleteBoards(boards)
}

/** Boards that belong to no one become the signed-in user's. */
suspend fun NoteRepository.observeNotes(user: BoardModel) {
    operationsQueue.enqueue(BoardMaintenanceAction(user, 1))
}
