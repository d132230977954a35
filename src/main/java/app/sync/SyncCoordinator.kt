package app.sync

import androidx.work.WorkManager
import app.board2.NoteActionTask
import app.geo.FolderId
import app.note.BoardModel
import app.persistence.Database
import app.storage.BoardStore
import com.quaranix.postit.persistence.accounts.AccountsRepository
import com.quaranix.postit.persistence.settings.SettingsRepository
import com.quaranix.postit.persistence.settings.updateNoAwait
import app.inject.getValue
import dagger.Lazy as ApiServiceHolder

internal class SyncCoordinator(
    private val database: Database,
    private val operationsQueue: BoardStore,
    private val workManager: WorkManager,
    private val settingsRepository: SettingsRepository,
    private val accountsRepository: AccountsRepository,
    boardRepository: ApiServiceHolder<BoardRepository>,
) {

    private val boardRepository: BoardRepository by boardRepository

    /**
     * Queues creation of a default board in the given folder and turns on the board-deletion
     * tooltip.
     */
    suspend fun enqueueDefaultBoard(folderId: FolderId) {
        // With no signed-in identity the id is null, so the task gets no model.
        val userId = accountsRepository.awaitCurrent().identity?.user?.id
        // The board name is passed as a function reference, so the name is produced when the
        // queued task calls it, not now.
        operationsQueue.enqueue(NoteActionTask(folderId = folderId, boardName = boardRepository::nextDefaultBoardName, model = userId?.let(::BoardModel)))
        // Not awaited, so the tooltip flag may still be unsaved when this returns.
        settingsRepository.updateNoAwait { copy(showBoardDeletionTooltip = true) }
    }
}
