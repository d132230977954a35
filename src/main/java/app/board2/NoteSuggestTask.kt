/*
 * Schedules saving a suggested note from a capture. execute passes the capture, group and note
 * uuids, the suggestion, the background quadrilateral and the fixed position to
 * NoteCreator.scheduleSuggested. It then hands the result to the image repository's scheduleSave
 * as a one-element list.
 */
package app.board2

import appsupport.Benchmark
import app.board.layout.NoteSide
import app.content.ParcelableUuid2
import app.geo.FolderId
import app.geo.Quadrilateral
import app.geo.SyncId
import app.persistence.Database
import app.storage.BoardStore
import app.storage.Task
import app.sync.ImageRepository
import com.quaranix.postit.capture.SuggestedNote
import kotlinx.coroutines.coroutineScope

internal class NoteSuggestTask(
    val captureUuid: FolderId,
    val groupUuid: ParcelableUuid2,
    val noteUuid: SyncId,
    val suggestion: SuggestedNote,
    val noteBackground: Quadrilateral,
    val imageRepository: ImageRepository
) : Task<Any?>() {

    /**
     * Always BOTTOM. Unlike kind 0 of NoteCreateTask, this task passes a position to
     * scheduleSuggested.
     */
    val position = NoteSide.BOTTOM

    override val isReady: Boolean get() {
        return true
    }

    override suspend fun execute(
        store: BoardStore,
        database: Database,
        benchmark: Benchmark
    ) {
        coroutineScope {
            val m = NoteCreator.scheduleSuggested(captureUuid, groupUuid, noteUuid, suggestion,
                noteBackground, position)
            imageRepository.scheduleSave(listOf(m))
        }
    }
}
