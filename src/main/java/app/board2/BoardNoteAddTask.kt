/*
 * Adds one digital note to a board as a new group of its own. The constructor rejects a background
 * without a color. execute finds the board, wraps an ElementState sized from the size class in an
 * OverlayController, and builds a group around it labelled by boardLabel. It attaches that group
 * at the bottom side and inserts the note in a transaction. Last, it calls scheduleRemoval for the
 * content uuid and notifies each store listener.
 */
package app.board2

import appsupport.Benchmark
import app.board.factory.createNoteGroup
import app.board.layout.ElementState
import app.board.layout.NoteSide
import app.board.layout.OverlayController
import app.board.lookup.findBoardByUuid
import app.board.work.boardLabel
import app.board.work.notifyBoardUpdate
import app.content.ParcelableUuid2
import app.geo.ItemId
import app.geo.NoteId
import app.geo.SizeClass
import app.geo.SyncId
import app.note.NoteEditInfo
import app.persistence.Database
import app.storage.BoardStore
import app.storage.Task
import app.sync.ImageRepository
import app.transactions.transaction

internal class BoardNoteAddTask(
    val boardUuid: ItemId,
    val groupUuid: ParcelableUuid2,
    val noteUuid: SyncId,
    val sizeClass: SizeClass,
    val contentUuid: NoteId,
    val noteBackground: NoteEditInfo,
    val imageRepository: ImageRepository
) : Task<Any?>() {

    val position = NoteSide.BOTTOM

    init {
        // A null backgroundColor throws IllegalArgumentException here, so a task without a color
        // is never built and never reaches execute.
        require(noteBackground.backgroundColor != null) {
            "Digital notes must have a background color"
        }
    }

    override val isReady: Boolean get() {
        return true
    }

    override suspend fun execute(
        store: BoardStore,
        database: Database,
        benchmark: Benchmark
    ) {
        // If no board matches the uuid, the task ends quietly, with nothing created, stored or
        // notified.
        val board = findBoardByUuid(database, boardUuid)
            ?: return
        val note = OverlayController(
            ElementState(uuid = noteUuid, contentUuid = contentUuid,
                width = sizeClass.size.width, height = sizeClass.size.height,
                sizeClass = sizeClass
            ))
        val notegroup = createNoteGroup(note, uuid = groupUuid,
            label = boardLabel(board, store.context))
        board.addGroup(notegroup, position)
        // Only the note insert runs inside the transaction; the addGroup call above happens before
        // it and outside it.
        database.transaction {
            notegroup.insertNote(database, note)
        }
        imageRepository.scheduleRemoval(contentUuid)
        // Listeners are notified only after the transaction call has returned.
        for (listener in store.listeners) {
            notifyBoardUpdate(listener, boardUuid)
        }
    }
}
