/*
 * Writes a capture and its detected notes. The object itself is the transaction body, so a caller
 * passes it wherever a (TransactionWithoutReturn) -> Unit block is expected. The body runs
 * onDeleteNotes, then inserts the capture row, then, if topLevelNote is set, inserts that group
 * and one row per note in it. Each note row combines three sources keyed by the note's engine
 * uuid: the note's layout state, its enhancedNoteInfos entry and the detection result's corners.
 */
package app.board2

import app.board.layout.NoteGroup
import app.cash.sqldelight.TransactionWithoutReturn
import app.enhance.data.EnhancedNoteInfo
import app.geo.FolderId
import app.geo.ItemId
import app.persistence.Database
import app.storage.BoardStore
import com.quaranix.postit.capture.CaptureImage
import com.quaranix.postit.capture.NoteDetectionResult
import java.time.Instant
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.DurationUnit

/**
 * Transaction body that stores one capture and, when there is a top-level group, the group and
 * each of its notes.
 */
class CaptureTransaction(
    val onDeleteNotes: () -> Unit,
    val database: Database,
    val captureUuid: FolderId,
    val captureTime: Instant,
    val captureImage: CaptureImage,
    val elapsedTime: Long,
    val boardStore: BoardStore,
    val detectionResult: NoteDetectionResult,
    val boardUuid: ItemId,
    val topLevelNote: NoteGroup?,
    val enhancedNoteInfos: Map<String, EnhancedNoteInfo>,
) : (TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
        // Runs first and inside the transaction, so the removal and the new rows commit or roll
        // back together.
        onDeleteNotes()
        with(database) {
            // Width and height are read from the native image through its pointer. elapsedTime is
            // taken as milliseconds and passed in seconds, so 1500 becomes 1.5.
            captureQueries.insertCapture(
                uuid = captureUuid,
                contentImageUuid = null,
                captureDate = captureTime,
                width = CaptureImage.getWidth(captureImage.nativePtr),
                height = CaptureImage.getHeight(captureImage.nativePtr),
                rotation = elapsedTime.milliseconds.toDouble(DurationUnit.SECONDS),
                appVersionRevision = boardStore.appInfo.revision,
                noteDetectionResult = detectionResult.toJson(),
                boardUuid = boardUuid,
            )
            // Without a top-level group, only the capture row is written.
            topLevelNote?.also { group ->
                group.state.let { state ->
                    groupDao.insertGroup(
                        state.uuid, state.name, state.width, state.height, state.positionX, state.positionY,
                        state.layoutType, boardUuid, state.color
                    )
                }
                // noteList must be non-null and each note must carry an engineUuid. Otherwise a
                // NullPointerException ends the body and SQLDelight rolls the transaction back.
                group.noteList!!.forEach { note ->
                    val engineUuid = note.state.engineUuid!!
                    // getValue throws if enhancedNoteInfos has no entry for this engine uuid. The
                    // corners lookup below throws likewise if the detection result lacks it.
                    val enhancedNoteInfo = enhancedNoteInfos.getValue(engineUuid)
                    // Each note is tied to the capture by captureUuid and to the group, inserted
                    // just above, by the group's uuid.
                    noteDao
                        .insertNote(
                            note.state.uuid,
                            engineUuid,
                            note.state.groupIndex,
                            note.state.centerX,
                            note.state.centerY,
                            note.state.width,
                            note.state.height,
                            enhancedNoteInfo.sizeClass,
                            note.state.layoutIndex,
                            note.state.layoutZOrder,
                            note.state.layoutRotation,
                            detectionResult.notesByUuid[engineUuid]!!.corners,
                            false,
                            enhancedNoteInfo.backgroundColor,
                            enhancedNoteInfo.contentImageUuid,
                            enhancedNoteInfo.enhancementMethod,
                            null,
                            captureUuid,
                            group.state.uuid,
                            null,
                            null,
                        )
                }
            }
        }
    }
}
