/*
 * Saves a capture and its detected notes onto a board, then tells each board listener that the
 * board changed. execute builds two callbacks, one naming the new group and one deleting the notes
 * of this capture. It hands them, with the capture data, to the store's insertCapture.
 */
package app.board2

import app.board.layout.NoteGroup
import app.capture.insertCapture
import app.detection.NoteDetector
import app.content.ParcelableUuid2
import app.enhance.data.EnhancedNoteInfo
import app.geo.FolderId
import app.geo.ItemId
import appsupport.Benchmark
import app.note.BoardModel
import app.persistence.Database
import app.storage.BoardStore
import app.storage.Task
import com.quaranix.postit.capture.CaptureImage
import com.quaranix.postit.capture.NoteDetectionResult
import java.time.Instant

class SaveCaptureAction(
    val boardUuid: ItemId,
    val cachedName: String?,
    val captureUuid: FolderId,
    val captureImage: CaptureImage,
    val enhancedNoteInfos: Map<String, EnhancedNoteInfo>,
    val noteDetectionResult: NoteDetectionResult,
    val elapsedTime: Long,
    val creationTime: Instant,
    private val noteDetector: NoteDetector,
    private val userContext: BoardModel?,
    val groupUuid: ParcelableUuid2,
) : Task<Any?>() {
    override suspend fun execute(
        syncContext: BoardStore,
        context: Database,
        benchmark: Benchmark,
    ) {
        // cachedName wins, and noteDetector is invoked only when cachedName is null.
        val groupName = (cachedName ?: noteDetector())
        // The new group of the capture's notes takes that name before it is written.
        val onGroupCreated = { group: NoteGroup ->
            group.state = group.state.copy(name = groupName)
            group.title = groupName
        }
        // A capture saved again replaces the notes it stored before.
        val onDeleteNotes = {
            context.noteDao.deleteByCapture(captureUuid)
        }
        syncContext.insertCapture(
            benchmark,
            context,
            boardUuid,
            captureUuid,
            captureImage,
            enhancedNoteInfos,
            noteDetectionResult,
            elapsedTime,
            onGroupCreated,
            onDeleteNotes,
            creationTime,
            groupUuid,
        )
        // Listeners are notified only after insertCapture returns without throwing.
        syncContext.boardListeners.forEach { it.onBoardsUpdated(setOf(boardUuid)) }
    }

    /**
     * Always ready, read through a getter.
     */
    override val isReady: Boolean
        get() = true
}
