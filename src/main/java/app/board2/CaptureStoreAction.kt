/*
 * Records a detected note of a capture as a function object that takes a Transaction. invoke casts
 * the session to AppDatabase and writes the detection result as JSON on the capture's row. It then
 * runs copyCapture and saveCapturedNote for the capture's board and group. Last, it updates the
 * board thumbnail with a fresh random uuid and the current time.
 */
package app.board2

import app.board.layout.GroupBoard
import app.board.layout.NoteGroup
import app.board.layout.OverlayController
import app.board.work.saveCapturedNote
import app.callbacks.CaptureCallback
import app.capture4.CaptureSession
import app.content.ParcelableUuid2
import app.database.AppDatabase
import app.db.Transaction
import app.notes2.BoardGroup
import app.persistence.Database
import app.util.copyCapture
import com.quaranix.postit.capture.NoteDetectionResult
import java.time.Instant
import java.util.UUID

// Transaction body that stores a detected note of a capture
internal class CaptureStoreAction(
    val boardSession: Database,
    val suggestion: NoteDetectionResult,
    val captureInfo: NoteSuggestTask,
    val captureRecord: BoardGroup,
    val noteSession: NoteGroup,
    val captureImages: CaptureSession,
    val noteContent: OverlayController,
    val boardUpdater: CaptureCallback,
    val noteArea: GroupBoard,
) : (Transaction) -> Unit {

    override fun invoke(transaction: Transaction) {
        // This cast throws ClassCastException if boardSession is any other Database
        // implementation.
        val database = boardSession as AppDatabase
        database.captureQueries.updateNoteDetectionResult(
            suggestion.toJson(), captureInfo.captureUuid)
        copyCapture(
            database.groupDao,
            captureRecord.boardUuid,
            noteSession.uuid)
        // saveCapturedNote gets the uncast boardSession, the note's state from noteContent, and
        // the callback used for board updates.
        saveCapturedNote(boardSession, captureRecord.boardUuid, captureInfo.groupUuid,
            captureImages, noteContent.state, captureInfo.captureUuid, boardUpdater)
        database.boardQueries.updateThumbnailByNote(
            ParcelableUuid2(UUID.randomUUID()),
            Instant.now(),
            noteArea.uuid.value)
    }
}
