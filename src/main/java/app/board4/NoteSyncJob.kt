/*
 * Coroutine body that queues a sync operation for one note on the repository's operation queue.
 * Kind 0 queues a board update action tied to the creator's item id; any other kind queues a board
 * update effect built from the note. The syncController must be a NoteRepository or the cast
 * throws.
 */
package app.board4

import app.board.layout.StateWithNotes
import app.board2.BoardUpdateAction
import app.board2.BoardUpdateEffect
import app.sync.NoteRepository
import app.ui2.BoardSource
import kotlinx.coroutines.CoroutineScope

class NoteSyncJob(
    val secondaryCreator: SecondaryCreator,
    val noteRef: StateWithNotes,
    val kind: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                (secondaryCreator.syncController as NoteRepository).operationsQueue.enqueue(BoardUpdateAction(secondaryCreator.itemId, noteRef))
            }
            else -> {
                (secondaryCreator.syncController as NoteRepository).operationsQueue.enqueue(BoardUpdateEffect(BoardSource.fromNote(noteRef)))
            }
        }
    }
}
