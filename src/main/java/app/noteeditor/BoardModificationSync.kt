/*
 * Brackets a local edit of a board. lockBoard takes the repository lock and records in hasSaved
 * that it is held. syncBoards later releases that lock and syncs the board, or, if no lock was
 * taken, only syncs a newly created board.
 */
package app.noteeditor

import app.geo.ItemId
import app.sync.LockReason
import app.sync.NoteRepository
import timber.log.Timber

class BoardModificationSync(private val viewModel: NoteEditorViewModel) {
    suspend fun lockBoard(noteUuid: ItemId?) {
        val data = (viewModel.boardRepository as NoteRepository).acquireLock(
            noteUuid ?: return,
            LockReason.LocalUserModification,
            true,
        )
        // A non-null first element means the lock was refused, so hasSaved stays unchanged and
        // syncBoards will not release anything.
        if (data.first != null) {
            Timber.d("Failed to lock board for exclusive modification")
            return
        }
        viewModel.hasSaved = true
    }

    suspend fun syncBoards() {
        val boardRepo = viewModel.boardRepository
        val syncRepo = viewModel.boardSynchronizerRepository
        if (!viewModel.hasSaved) {
            val uuid = viewModel.createdBoardUuid ?: return
            syncRepo.syncBoards(setOf(uuid))
            return
        }
        val uuidV = viewModel.boardUuid ?: return
        val unlocked = (boardRepo as NoteRepository).releaseLock(
            uuidV,
            LockReason.LocalUserModification,
        )
        viewModel.hasSaved = false
        // The board is synced only when releaseLock reports success, but hasSaved is reset either
        // way.
        if (!unlocked) return
        syncRepo.syncBoards(setOf(uuidV))
    }
}
