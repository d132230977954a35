/*
 * Runs one board view-model coroutine step picked by caseIndex: loading, taking or releasing the
 * local-modification lock on the board, or a manual sync. The lock steps share isBusy as their
 * flag. A successful acquire sets it true, a release clears it, and a release is skipped while it
 * is false. The manual sync syncs local changes, releases the lock, and raises isSelecting while
 * syncing. It then relocks the board in a new IO coroutine.
 */
package app.board4

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun tormeRaCoroutine(viewModel: BoardViewModel, caseIndex: Int) {
    when(caseIndex) {
        0 -> {
            val flowBody = xp.x(
                xp.l(viewModel.boardState),
                app.lifecycle.ResultCollector(3, null, 1)
            )

            xp.j(flowBody)
        }

        1 -> {
            // Lock the board for exclusive local modification
            val repository = viewModel.boardRepository
            val boardUuid = viewModel.boardUuid

            // A null first element means the lock was taken, so isBusy becomes true. IdleState is
            // accepted without change, and any other value throws.
            val result = (repository as app.sync.NoteRepository).acquireLock(boardUuid, app.sync.LockReason.LocalUserModification, true)
            val syncResult = result.first

            if (syncResult != null) {
                if (syncResult != app.sync.IdleState)
                    throw IllegalStateException("Failed to lock board for exclusive modification")
            }
            else {
                viewModel.isBusy.value = true
            }
        }

        2 -> {
            val boardUuid = viewModel.boardUuid
            // Nothing is held, so there is nothing to release.
            if (!viewModel.isBusy.value) {
                return
            }

            val repository = viewModel.boardRepository
            val result = (repository as app.sync.NoteRepository).releaseLock(boardUuid, app.sync.LockReason.LocalUserModification)

            // isBusy is cleared even when releaseLock returns false, but a sync is requested only
            // when it returns true.
            viewModel.isBusy.value = false

            val isRemoved = result
            if (!isRemoved) return

            val iSynchronizerRepository = viewModel.boardSynchronizerRepository as app.tormera.TormeRaManager
            val modelId = setOf(boardUuid)

            iSynchronizerRepository.requestSync(modelId)
        }

        3 -> {
            viewModel.loadBoard()
        }

        else -> {
            val boardSelectionState = viewModel.isSelecting
            val repository = viewModel.boardRepository
            val boardUuid = viewModel.boardUuid

            // The branch stops when the value taken from boardState is null or not a Board.
            val boardData = xp.p(viewModel.boardState) as? app.note.Board ?: return

            // Local changes are synced and a transaction block is run for this board before the
            // lock is released.
            if (boardData.hasLocalModifications) {
                repository.sync(setOf(boardUuid))
                (repository as app.sync.NoteRepository).transactionRunner.execute(app.sync.BoardTransactionBlock(boardUuid, 0))
            }

            repository.releaseLock(boardUuid, app.sync.LockReason.LocalUserModification)
            viewModel.isBusy.value = false

            // isSelecting stays true only while the manual sync runs.
            boardSelectionState.value = true
            val iSynchronizerRepository = viewModel.boardSynchronizerRepository as app.tormera.TormeRaManager

            val syncResult = iSynchronizerRepository.startManualSync(boardUuid)
            val flowBody = xp.q(syncResult, app.ui2.ObserverCoroutine(2, null, 7))

            val summary = flowBody

            boardSelectionState.value = false

            yq.c_2.a.c("Manual sync finished: %s", summary?.b)

            // Re-lock board
            val vm = viewModel

            // The relock runs in viewModelScope on the IO dispatcher, so this step returns without
            // waiting, and a failed lock throws inside that coroutine rather than to this caller.
            vm.viewModelScope.launch(Dispatchers.IO) {

                val repository = vm.boardRepository
                val boardUuid = vm.boardUuid

                val result = (repository as app.sync.NoteRepository).acquireLock(boardUuid, app.sync.LockReason.LocalUserModification, true)
                val syncResult = result.first

                if (syncResult != null) {
                    if (syncResult != app.sync.IdleState)
                        throw IllegalStateException("Failed to lock board for exclusive modification")
                }
                else {
                    vm.isBusy.value = true
                }
            }
        }
    }
}
