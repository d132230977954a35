/*
 * Runs one board repository operation for a single note, chosen by kind. Kind 0 enqueues the
 * note's pending operations to send; any other value reruns enhancement with background separation
 * and reloads images.
 */
package notedetails

import app.geo.SyncId
import app.note.DetectMode

class NoteUpdateCoroutine(
    private val kind: Int,
    private val model: NoteDetailsViewModel,
    private val note: SyncId,
) : suspend () -> Unit {
    override suspend fun invoke() {
        when (kind) {
            0 -> {
                model.boardRepository.enqueueSendPendingOperations(note)
            }
            else -> {
                val method = DetectMode.BACKGROUND_SEPARATION
                model.boardRepository.performEnhancementAndReloadImages(
                    note = note,
                    method = method,
                )
            }
        }
    }
}
