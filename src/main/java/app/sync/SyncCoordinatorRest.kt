package app.sync

// SyncCoordinator's member that waits on app/board2 NoteActionTask (board model, out); move it back
// into SyncCoordinator as that lands.

import app.board2.NoteActionTask
import app.geo.FolderId
import app.note.BoardModel
import com.quaranix.postit.persistence.settings.updateNoAwait

/**
 * Queues creation of a default board in the given folder and turns on the board-deletion
 * tooltip.
 */
suspend fun SyncCoordinator.enqueueDefaultBoard(folderId: FolderId) {
    // With no signed-in identity the id is null, so the task gets no model.
    val userId = accountsRepository.awaitCurrent().identity?.user?.id
    // The board name is passed as a function reference, so the name is produced when the
    // queued task calls it, not now.
    operationsQueue.enqueue(NoteActionTask(folderId = folderId, boardName = boardRepository::nextDefaultBoardName, model = userId?.let(::BoardModel)))
    // Not awaited, so the tooltip flag may still be unsaved when this returns.
    settingsRepository.updateNoAwait { copy(showBoardDeletionTooltip = true) }
}
