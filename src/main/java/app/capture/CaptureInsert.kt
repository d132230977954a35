package app.capture

import app.board.layout.GroupBoard
import app.board.layout.GroupState
import app.board.layout.NamedState
import app.board.layout.NoteGroup
import app.board2.CaptureTransaction
import app.content.ParcelableUuid2
import app.enhance.data.EnhancedNoteInfo
import app.geo.FolderId
import app.geo.ItemId
import app.persistence.Database
import app.storage.BoardStore
import appsupport.Benchmark
import com.quaranix.postit.capture.CaptureImage
import com.quaranix.postit.capture.NoteDetectionResult
import java.time.Instant

/**
 * Stores a capture on [boardUuid] with its detected notes as a new group [groupUuid], placed beside the board's
 * groups (GroupBoard.createSuggestedGroup); [onGroupCreated] sees the group before it is written,
 * [onDeleteNotes] runs first inside the transaction. Returns the new group's uuid, or null when no
 * note was detected (then only the capture is stored).
 */
fun BoardStore.insertCapture(
    benchmark: Benchmark,
    database: Database,
    boardUuid: ItemId,
    captureUuid: FolderId,
    captureImage: CaptureImage,
    enhancedNoteInfos: Map<String, EnhancedNoteInfo>,
    noteDetectionResult: NoteDetectionResult,
    elapsedTime: Long,
    onGroupCreated: (NoteGroup) -> Unit,
    onDeleteNotes: () -> Unit,
    captureTime: Instant,
    groupUuid: ParcelableUuid2,
): ParcelableUuid2? {
    val board = GroupBoard(
        NamedState(boardUuid, "", captureTime),
        database.groupDao.selectByBoard(boardUuid).executeAsList().map { group ->
            NoteGroup(
                GroupState(
                    group.uuid, group.name, group.width, group.height, group.positionX, group.positionY,
                    group.layoutType, group.color, null
                ),
                emptyList()
            )
        }
    )
    val group = board.createSuggestedGroup(
        noteDetectionResult,
        LinkedHashMap(enhancedNoteInfos.mapValues { it.value.contentImageUuid }),
        groupUuid,
        null
    )
    group?.let(onGroupCreated)
    benchmark.split("Created database models")
    database.transaction {
        CaptureTransaction(
            onDeleteNotes, database, captureUuid, captureTime, captureImage, elapsedTime, this@insertCapture,
            noteDetectionResult, boardUuid, group, enhancedNoteInfos
        ).invoke(this)
    }
    return group?.state?.uuid
}
