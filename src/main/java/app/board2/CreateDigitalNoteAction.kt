/*
 * Adds one digital note to a board as a new one-note group. execute rebuilds the board's groups
 * from the database, names and builds the new group, and lets the board place it. It then writes
 * the group, the note and its edit info in one transaction. Afterwards it passes the content id to
 * the image repository and tells every board listener that this board changed. writeEditInfo
 * stores a note's edit data for the package.
 */
package app.board2

import app.board.layout.ElementState
import app.board.layout.GroupBoard
import app.board.layout.GroupState
import app.board.layout.NamedState
import app.board.layout.NoteGroup
import app.board.layout.NoteSide
import app.board.layout.OverlayController
import app.geo.Quadrilateral
import app.geo.TextAlignment
import app.note.DetectMode
import app.groups.GroupFactory
import java.time.Instant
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
    private val userContext: BoardModel?,
) : Task<Any?>() {
    init {
        // A note without a background colour is rejected at construction with
        // IllegalArgumentException, before any execute. That colour is used as the note's colour,
        // its stored background and its edit colour.
        require(noteEditInfo.backgroundColor != null) {
            "Digital notes must have a background color"
        }
    }

    /**
     * Always ready, held as a plain value.
     */
    override val isReady: Boolean = true


    override suspend fun execute(
        syncContext: BoardStore,
        context: Database,
        benchmark: Benchmark,
    ) {
        // The board's groups as stored, so the new group is placed beside them.
        val groupBoard = GroupBoard(
            NamedState(boardUuid, boardName, Instant.now()),
            context.groupDao.selectByBoard(boardUuid).executeAsList().map { group ->
                NoteGroup(
                    GroupState(
                        group.uuid, group.name, group.width, group.height, group.positionX, group.positionY,
                        group.layoutType, group.color, null
                    ),
                    emptyList()
                )
            }
        )
        // The default name is chosen against the groups just loaded.
        val title = groupBoard.defaultGroupName(syncContext.context)
        // The group holds exactly one element, sized by sizeClass and coloured by the edit's
        // background. Its first argument is null.
        val placedNote = GroupFactory.newGroup(
            null,
            title,
            listOf(
                OverlayController(
                    ElementState(
                        uuid = noteUuid,
                        contentImageUuid = contentUuid,
                        width = sizeClass.noteSize.width,
                        height = sizeClass.noteSize.height,
                        sizeClass = sizeClass,
                        noteColor = noteEditInfo.backgroundColor,
                    )
                )
            ),
            groupUuid,
        )

        // Placement must come before the transaction, because it sets the positions written below.
        groupBoard.placeGroup(placedNote, placementType = groupPlacementType)
        context.transaction {
            val group = placedNote.state
            context.groupDao.insertGroup(
                group.uuid, group.name, group.width, group.height, group.positionX, group.positionY, group.layoutType,
                boardUuid, group.color
            )
            // single() holds because the group was built with one element. It would throw
            // otherwise.
            val note = placedNote.noteList.items.single().state
            // A digital note has no engine uuid and no capture, and uses the unit square
            // (0,0),(1,0),(1,1),(0,1) as its corners. It passes true where captured notes pass
            // false and is marked BACKGROUND_SEPARATION.
            context.noteDao.insertNote(
                note.uuid, null, note.groupIndex, note.centerX, note.centerY, note.width, note.height, sizeClass,
                note.layoutIndex, note.layoutZOrder, note.layoutRotation, Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), true,
                noteEditInfo.backgroundColor, contentUuid, DetectMode.BACKGROUND_SEPARATION, null, null, groupUuid, null, null
            )
            // Written in the same transaction, so the note and its edit info commit or roll back
            // together.
            context.writeEditInfo(noteUuid, noteEditInfo)
        }
        // Reached only after the transaction returns, so it is skipped if any insert throws.
        imageRepository.scheduleRemoval(contentUuid)
        syncContext.boardListeners.forEach { it.onBoardsUpdated(setOf(boardUuid)) }
    }
}

/** The note's edit (its colour, drawing, edit image and text), replacing the one stored before. */
internal fun Database.writeEditInfo(noteUuid: SyncId, editInfo: NoteEditInfo) = with(editInfo) {
    // When text is null, every text column gets a fixed default: 0 for sizes, positions and
    // colour, false for automatic size, and CENTER alignment.
    noteQueries.insertOrReplaceNoteEditInfo(
        noteUuid, backgroundColor, drawingImageUuid, imageUuid, text?.content, text?.width ?: 0f, text?.height ?: 0f,
        text?.rotation ?: 0f, text?.centerX ?: 0f, text?.centerY ?: 0f, text?.color ?: 0, text?.textSize ?: 0f,
        text?.automaticTextSize ?: false, text?.alignment ?: TextAlignment.CENTER, text?.typeface ?: ""
    )
}
