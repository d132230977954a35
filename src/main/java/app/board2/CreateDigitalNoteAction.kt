package app.board2

import app.board.layout.GroupBoard
import app.board.layout.NoteGroup
import app.board.layout.NoteSide
import app.boardutil.uniqueName
import app.content.ParcelableUuid2
import app.geo.ItemId
import app.geo.NoteId
import app.geo.SizeClass
import app.geo.SyncId
import appsupport.Benchmark
import app.note.BoardModel
import app.note.NoteEditInfo
import app.persistence.Database
import app.storage.BoardStore
import app.storage.Task
import app.sync.ImageRepository

/**
 * Task that places one new digital note on a board under a generated unique title.
 */
class CreateDigitalNoteAction(
    val boardUuid: ItemId,
    val boardName: String,
    val groupUuid: ParcelableUuid2,
    val noteUuid: SyncId,
    val sizeClass: SizeClass,
    val groupPlacementType: NoteSide,
    val contentUuid: NoteId,
    val noteEditInfo: NoteEditInfo,
    private val imageRepository: ImageRepository,
    private val userContext: BoardModel,
) : Task<Any?>() {
    /**
     * Construction fails with IllegalArgumentException when the edit info has no background color,
     * so such a task is never queued.
     */
    init {
        require(noteEditInfo.backgroundColor != null) {
            "Digital notes must have a background color"
        }
    }

    override val isReady: Boolean = true


    override suspend fun execute(
        syncContext: BoardStore,
        context: Database,
        benchmark: Benchmark,
    ) {
        val groupBoard = GroupBoard(boardUuid, boardName)
        // The title is computed before the note is created so the new group never reuses an
        // existing name on this board.
        val title = groupBoard.uniqueName(syncContext.context)
        val placedNote = NoteGroup.create(
            groupUuid = groupUuid,
            title = title,
            noteSize = sizeClass.noteSize,
            noteUuid = noteUuid,
            contentImageUuid = contentUuid,
            sizeClass = sizeClass,
        )

        groupBoard.placeGroup(placedNote, placementType = groupPlacementType)
        // The note write runs inside one database transaction, so a failure leaves no partial
        // note.
        context.transaction {
            onNoteUpdated(groupBoard, placedNote, context.noteDao)
        }
        // Removal of the content image is scheduled only after the transaction has completed
        // without throwing.
        imageRepository.scheduleRemoval(contentUuid)
    }
}
