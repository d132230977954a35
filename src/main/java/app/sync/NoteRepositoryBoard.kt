// NoteRepository's board API: what the board screen reads (the board as a GroupBoard, its notes, their
// texts, its captures) and the board model's edits (groups added, changed, reordered, titled, deleted).
// Like SyncController's own helpers they only
// work when the controller is a NoteRepository.
package app.sync

import app.board2.CreateDigitalNoteAction
import app.board2.SaveCaptureAction
import app.board2.writeEditInfo
import app.support.AppUtils
import app.board.layout.NoteSide
import app.geo.NoteId
import app.geo.SizeClass
import app.note.NoteEditInfo
import app.enhance.data.EnhancedNoteInfo
import app.geo.FolderId
import app.note.BoardModel as UserId
import com.quaranix.postit.R
import com.quaranix.postit.capture.CaptureImage
import com.quaranix.postit.capture.NoteDetectionResult
import com.quaranix.postit.persistence.settings.updateNoAwait
import java.time.Instant
import app.board.layout.ElementState
import app.board.layout.GroupBoard
import app.board.layout.GroupState
import app.board.layout.NamedState
import app.board.layout.NoteGroup
import app.board.layout.OverlayController
import app.board.layout.StateWithNotes
import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOneOrNull
import app.content.ParcelableUuid2
import app.geo.ItemId
import app.geo.SyncId
import app.note.NoteTexts
import app.notes2.Group
import app.notes2.GroupTitleNote
import app.notes2.SelectNotesForBoard
import app.persistence.Database
import app.storage.BoardStore
import app.storage.Task
import appsupport.Benchmark
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

private val SyncController.repository get() = this as NoteRepository

/**
 * The board with its groups, their notes and title notes, read again whenever one of their tables
 * changes; null once the board is gone. Each emission is a new GroupBoard.
 */
fun SyncController.getBoard(boardUuid: ItemId): Flow<GroupBoard?> = observeBoard(repository.database, boardUuid)

/** The board of [database] as [getBoard] reads it (the archive exporter renders its images from it). */
fun observeBoard(database: Database, boardUuid: ItemId): Flow<GroupBoard?> {
    return combine(
        database.boardQueries.selectByUuid(boardUuid).asFlow().mapToOneOrNull(Dispatchers.IO),
        database.groupDao.selectByBoard(boardUuid).asFlow().mapToList(Dispatchers.IO),
        database.noteDao.selectNotesForBoard(boardUuid).asFlow().mapToList(Dispatchers.IO),
        // Only a change signal: title notes are read per group below.
        database.groupDao.selectAllContentUuids().asFlow(),
    ) { board, groups, notes, _ ->
        board?.let {
            val notesByGroup = notes.groupBy { note -> note.groupUuid }
            GroupBoard(
                NamedState(board.uuid, board.name, board.creationDate),
                groups.map { group ->
                    groupModel(group, notesByGroup[group.uuid].orEmpty(), database.groupDao.getForGroup(group.uuid).executeAsOneOrNull())
                }
            )
        }
    }.flowOn(Dispatchers.IO)
}

/** A group's layout model from its rows: the group's, its notes' and its title note's. */
fun groupModel(group: Group, groupNotes: List<SelectNotesForBoard>, titleRow: GroupTitleNote?): NoteGroup {
    // A title note taken from one of the group's notes keeps that note's row, so it is
    // found by its image; reloadState then shows it apart from the group's notes.
    val titleNote = titleRow?.let { title ->
        groupNotes.firstOrNull { it.contentImageUuid == title.contentImageUuid }?.let(::toElementState)
            ?: ElementState(
                uuid = SyncId(group.uuid.uuid),
                contentImageUuid = title.contentImageUuid,
                engineUuid = title.engineUuid,
                width = title.width,
                height = title.height,
                sizeClass = title.sizeClass,
                noteColor = title.backgroundColor,
            )
    }
    return NoteGroup(
        GroupState(
            group.uuid, group.name, group.width, group.height, group.positionX, group.positionY,
            group.layoutType, group.color, titleNote?.let(::OverlayController)
        ),
        groupNotes.map { note -> OverlayController(toElementState(note)) }
    )
}

/** The board as stored now, or null when it is gone (BoardFragment binds it to its view, and reloads). */
suspend fun SyncController.loadBoard(boardUuid: ItemId): GroupBoard? = getBoard(boardUuid).first()

private fun toElementState(note: SelectNotesForBoard) = ElementState(
    note.uuid, note.contentImageUuid, note.engineUuid, note.groupIndex, note.centerX, note.centerY,
    note.width, note.height, note.sizeClass, note.layoutIndex, note.layoutZOrder, note.layoutRotation,
    note.backgroundColor
)

/** Every note of the board as stored, in the board's order. */
fun SyncController.getNotes(boardUuid: ItemId): Flow<List<SelectNotesForBoard>> =
    repository.database.noteDao.selectNotesForBoard(boardUuid).asFlow().mapToList(Dispatchers.IO)

/** The texts of each note of the board (user, digital and recognized), by note. */
fun SyncController.getNoteTexts(boardUuid: ItemId): Flow<Map<SyncId, NoteTexts>> = getNotes(boardUuid)
    .map { notes ->
        notes.associate { note ->
            note.uuid to NoteTexts(note.uuid, note.userProvidedText, note.digitalText, note.detectedText)
        }
    }
    .distinctUntilChanged()

fun SyncController.getCaptures(boardUuid: ItemId) =
    repository.database.captureQueries.selectByBoard(boardUuid).asFlow().mapToList(Dispatchers.IO)

/** Marks the board as changed here and asks for a sync of it. */
suspend fun SyncController.refreshBoard(boardUuid: ItemId) = repository.setBoardsDirty(setOf(boardUuid), true)

/** A new group with its notes: the group row is written and the notes, which exist already, move into it. */
suspend fun SyncController.addNote(boardUuid: ItemId, group: StateWithNotes) = edit(boardUuid) {
    val state = group.state
    groupDao.insertGroup(
        state.uuid, state.name, state.width, state.height, state.positionX, state.positionY, state.layoutType,
        boardUuid, state.color
    )
    writeNotes(group)
}

/** A group's own fields and the place of each of its notes, as the model holds them now. */
suspend fun SyncController.updateNote(boardUuid: ItemId, group: StateWithNotes) = edit(boardUuid) {
    writeGroup(group.state)
    writeNotes(group)
}

/** [movedNoteIds] went from [groupBefore] to [groupAfter]; both groups are written as they stand. */
suspend fun SyncController.reorderNotes(
    boardUuid: ItemId,
    groupBefore: StateWithNotes,
    groupAfter: StateWithNotes,
    movedNoteIds: List<SyncId>
) = edit(boardUuid) {
    writeGroup(groupBefore.state)
    writeGroup(groupAfter.state)
    writeNotes(groupAfter)
    writeNotes(groupBefore)
}

/** The group's title note: copied from [titleNote]'s row (which stays a note of the group), or none. */
suspend fun SyncController.updateGroup(
    boardUuid: ItemId,
    group: NoteGroup,
    titleNote: OverlayController?,
    titleUuid: SyncId?
) = edit(boardUuid) {
    writeGroup(group.state)
    if (titleNote != null) {
        groupDao.setTitleNote(group.state.uuid, titleNote.state.uuid)
    } else {
        groupDao.deleteTitleNote(group.state.uuid)
    }
}

/** Removes the group; its notes and title note go with it. */
suspend fun SyncController.deleteGroup(boardUuid: ItemId, groupUuid: ParcelableUuid2) = edit(boardUuid) {
    groupDao.deleteGroup(groupUuid)
}

internal fun Database.writeGroup(state: GroupState) = groupDao.updateGroup(
    state.name, state.width, state.height, state.positionX, state.positionY, state.layoutType, state.color,
    state.uuid
)

internal fun Database.writeNotes(group: StateWithNotes) {
    for (note in group.notes) {
        noteDao.updateLayout(
            group.state.uuid, note.groupIndex, note.centerX, note.centerY, note.width, note.height,
            note.layoutIndex, note.layoutZOrder, note.layoutRotation, note.uuid
        )
    }
}

/** Runs [block] in one transaction on the repository's queue; the board's drawings are then made again. */
private suspend fun SyncController.edit(boardUuid: ItemId?, block: Database.() -> Unit) {
    // The edit is a change of the board that the next sync uploads (a new change hash, awaiting sync).
    boardUuid?.let { repository.updateSearchIndex(setOf(it)) }
    repository.operationsQueue.enqueue(BoardEdit(boardUuid, block))
}

private class BoardEdit(private val boardUuid: ItemId?, private val block: Database.() -> Unit) : Task<Unit>() {
    override val isReady: Boolean
        get() = true

    override suspend fun execute(store: BoardStore, database: Database, benchmark: Benchmark) {
        database.transaction { database.block() }
        // The board's saved drawings (the library's thumbnail, its widgets) are dropped and drawn again.
        boardUuid?.let { uuid -> store.boardListeners.forEach { it.onBoardsUpdated(setOf(uuid)) } }
    }
}

/** A capture's detected notes become a new group of the board (SaveCaptureAction, on the repository's queue). */
suspend fun NoteRepository.addCapture(
    boardId: ItemId,
    title: String?,
    imageDigest: FolderId,
    cachedImage: CaptureImage,
    metadata: Map<String, EnhancedNoteInfo>,
    note: NoteDetectionResult,
    overlapRatio: Long,
    creationTimestamp: Instant,
    groupUuid: ParcelableUuid2
) {
    // Same precondition as addNote: the image digest must already be in the image repository.
    require(imageRepository.exists(imageDigest))
    // Unnamed captures take the board's next default group name.
    val defaultGroupName = loadBoard(boardId)?.defaultGroupName(context) ?: context.getString(R.string.default_group_name)
    val userId = accountRepository.awaitCurrent().identity?.user?.id?.let(::UserId)
    updateSearchIndex(setOf(boardId))
    operationsQueue.enqueue(
        SaveCaptureAction(
            boardId, title, imageDigest, cachedImage, metadata, note, overlapRatio, creationTimestamp,
            { defaultGroupName }, userId, groupUuid
        )
    )

    settingsRepository.updateNoAwait { settings ->
        settings.copy(boardsCreated = settings.boardsCreated + 1)
    }
}


/** The board's name and creation time, as the board screen shows them. */
fun ImageProcessor.getBoardInfo(board: GroupBoard?): Flow<NamedState?> = flowOf(board?.boardInfo)

/**
 * A digital note as the note editor saved it: a new group of the board holding just this note, placed
 * beside the board's groups (CreateDigitalNoteAction, on the repository's queue).
 */
suspend fun NoteRepository.addNoteDetails(
    boardId: ItemId,
    groupUuid: ParcelableUuid2,
    noteUuid: SyncId,
    sizeClass: SizeClass,
    contentUuid: NoteId,
    editInfo: NoteEditInfo
) {
    val boardName = database.boardQueries.selectByUuid(boardId).executeAsOneOrNull()?.name.orEmpty()
    val userId = accountRepository.awaitCurrent().identity?.user?.id?.let(::UserId)
    updateSearchIndex(setOf(boardId))
    operationsQueue.enqueue(
        CreateDigitalNoteAction(
            boardId, boardName, groupUuid, noteUuid, sizeClass, NoteSide.SUGGESTED, contentUuid, editInfo,
            imageRepository, userId
        )
    )
}

/** An edited digital note: its new image, colour and size, and its edit (drawing, edit image, text). */
suspend fun SyncController.updateNoteDetails(noteUuid: SyncId, contentUuid: NoteId, sizeClass: SizeClass, editInfo: NoteEditInfo) =
    edit(repository.getBoardUuid(noteUuid)) {
        noteDao.updateContent(contentUuid, editInfo.backgroundColor, noteUuid)
        // The editor took the note's whole quarter turns into its image (NoteViewLoader); its layout keeps the rest.
        val rotation = noteDao.queryByUuid(noteUuid).executeAsOne().layoutRotation
        noteDao.updateSize(sizeClass, rotation - AppUtils.roundToStep(rotation, 1.5707964f), noteUuid)
        writeEditInfo(noteUuid, editInfo)
    }
