package app.board2

import app.geo.SyncId
import app.note.events.notifyNoteUpdate
import app.persistence.Database
import app.shape.findBoardByUuid
import app.sync.writeGroup
import app.sync.writeNotes
import app.storage.BoardStore
import app.storage.Task
import appsupport.Benchmark

/**
 * Runs one of three board refreshes picked by mode, which only the constructors set: 0 for a
 * capture's notes, 1 for a single note, 2 for a list of items. Modes 0 and 2 are in
 * BoardUpdateEffectRest.
 */
class BoardUpdateEffect : Task<Unit> {
    val mode: Int
    val payload: Any

    constructor(uuid: SyncId) : super() {
        this.mode = 1
        this.payload = uuid
    }

    override val isReady: Boolean get() {
        return true
    }

    override suspend fun execute(
        state: BoardStore,
        database: Database,
        benchmark: Benchmark,
    ): Unit {
        when (this.mode) {
            1 -> {
                val noteDao = database.noteDao
                val uuid = this.payload as SyncId
                // If no board is found for the note, nothing is written and no listener is told.
                val boardUuid = noteDao.selectBoardUuid(uuid).executeAsOneOrNull()
                if (boardUuid != null) {
                    // The note leaves its group on the board as stored, which lays the group's other notes out again.
                    val group = findBoardByUuid(database, boardUuid)?.groupsView?.firstOrNull { group -> group.notes.any { it.state.uuid == uuid } }
                    group?.removeNoteById(uuid)
                    // The note's image file is left to the resource cleaner, which removes files no row uses; its
                    // edit and OCR rows, which would keep their images, go as orphans.
                    database.transaction {
                        noteDao.deleteByUuid(uuid)
                        group?.createSnapshot()?.let { database.writeGroup(it.state); database.writeNotes(it) }
                        database.orphanQueries.deleteOrphans()
                    }
                    state.boardListeners.forEach { listener ->
                        listener.onBoardsUpdated(setOf(boardUuid))
                    }
                    state.noteListeners.forEach { listener ->
                        notifyNoteUpdate(listener, uuid)
                    }
                }
            }
        }
    }
}
