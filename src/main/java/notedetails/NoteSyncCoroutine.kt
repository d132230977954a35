/*
 * Runs one of three suspending steps around a board lock, chosen by kind. It can acquire the
 * local-modification lock, wait for the model's load job, or release the lock and sync. The
 * model's mutableLoading flag links them: acquiring sets it when the lock result is null, and
 * release runs only while it is true.
 */
package notedetails

import app.sync.CaptureState
import app.sync.LockMode

class NoteSyncCoroutine(
    private val kind: Int,
    private val model: NoteDetailsViewModel,
) : suspend () -> Unit {

    override suspend fun invoke() {
        when (kind) {
            0 -> {
                // Lock the board for exclusive modification
                val lockResult = model.boardRepository.acquireLock(
                    boardId = model.noteUuid,
                    mode = LockMode.LocalUserModification,
                    must = true,
                ).first
                // A null result sets the loading flag; Idle is accepted with no change; any other
                // state throws IllegalStateException.
                when {
                    lockResult == null -> {
                        model.mutableLoading.value = true
                    }
                    lockResult != CaptureState.Idle -> {
                        error("Failed to lock board for exclusive modification")
                    }
                }
            }
            1 -> {
                // Suspends until the model's load job completes.
                model.loadJob.join()
            }
            else -> {
                val noteUuid = model.noteUuid
                if (!model.mutableLoading.value) {
                    return
                }

                // Release the lock and sync the board if it was held
                val wasLockedForExclusiveModification = model.boardRepository.releaseLock(
                    boardId = noteUuid,
                    mode = LockMode.LocalUserModification,
                )
                // Clearing the flag before syncing makes a repeated release call return early.
                model.mutableLoading.value = false
                if (wasLockedForExclusiveModification) {
                    // A sync is requested only for this board, and only when releaseLock reports
                    // that the lock was held.
                    model.boardSynchronizerRepository.syncBoards(setOf(noteUuid))
                }
            }
        }
    }
}
