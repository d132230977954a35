// The capture (mode 0) and item-list (mode 2) refreshes of BoardUpdateEffect, waiting on MultiplexLambda,
// BoardTransactionActionRest and the capture writer's board lookup (all out); the single-note mode is in
// BoardUpdateEffect. Move them back once they compile.
package app.board2

import android.util.ArraySet
import app.archive.LambdaDispatcher
import appsupport.Benchmark
import app.board.MultiplexLambda
import app.board.layout.BoardTransactionActionRest
import app.board.layout.CaseLambda
import app.board.layout.NoteGroup
import app.boardevents.notifyBoardUpdated
import app.boardlist.BoardUpdateReceiver
import app.database.AppDatabase
import app.geo.FolderId
import app.geo.SyncId
import app.lookup.BoardLookup
import app.notewidget.NoteWidgetUpdater
import app.persistence.Database
import app.selectors.ItemSelector
import app.shape.findBoardByUuid
import app.storage.BoardStore
import app.storage.Task
import app.support.MathUtils
import app.ui2.notifyNoteWidget

/**
 * Refreshes the board after a change: mode 0 updates the groups holding a capture's notes, and
 * mode 2 updates the boards and notes reached from a list of items.
 */
class BoardUpdateEffectRest : Task<Unit> {
    val mode: Int
    val payload: Any

    constructor(captureUuid: FolderId) : super() {
        this.mode = 0
        this.payload = captureUuid
    }

    constructor(ids: List<*>) : super() {
        this.mode = 2
        this.payload = ids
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
            0 -> {
                val appDatabase = database as AppDatabase
                val captureWriter = appDatabase.captureWriter
                val uuid = this.payload as FolderId
                // A capture with no board, or a board that cannot be found, ends the task with no
                // writes and no notifications.
                val boardUuid = captureWriter.selectBoardUuid(uuid).executeAsOneOrNull()
                if (boardUuid != null) {
                    val boardGroup = findBoardByUuid(database, boardUuid)
                    if (boardGroup != null) {
                        val noteDao = appDatabase.noteDao
                        val notes = noteDao.selectNotesByCapture(uuid).executeAsList()
                        // A LinkedHashSet keeps each group once, in the order it was first
                        // touched, however many of the capture's notes it held.
                        val updatedGroups = LinkedHashSet<NoteGroup>()
                        notes.forEach { note ->
                            val groupUuid = note.groupUuid
                            val group = boardGroup.getGroup(groupUuid)
                            // Notes whose group is not on this board are skipped.
                            if (group != null) {
                                group.removeNoteById(note.noteUuid)
                                updatedGroups.add(group)
                            }
                        }
                        // The groups are changed in memory first, then written in one transaction,
                        // and only after that are listeners told.
                        MathUtils.runTransaction(database, BoardTransactionActionRest(database, this, updatedGroups, boardUuid, boardGroup))
                        // The set is sized to the note count, because each note contributes at
                        // most one uuid.
                        val updatedIds = ArraySet<SyncId>(notes.size)
                        notes.forEach { note ->
                            updatedIds.add(note.noteUuid)
                        }
                        state.notifyBoardUpdateListener {
                            notifyBoardUpdated(boardUuid)
                        }
                        state.notifyNoteUpdateListener {
                            (this as NoteWidgetUpdater).updateNotes(updatedIds)
                        }
                    }
                }
            }
            else -> {
                // The transaction runs before any lookup, so the boards and notes gathered below
                // are read after it has written.
                MathUtils.runTransaction(database, MultiplexLambda(this, database, benchmark, 7))
                val items = this.payload as List<*>
                // Each item is mapped by ItemSelector(15) and then looked up as a board; lookups
                // that give null are dropped, and toSet keeps each board once.
                val boards = items.asSequence()
                    .map(ItemSelector(15))
                    .mapNotNull(BoardLookup(database, 2))
                    .toSet()
                state.notifyBoardUpdateListener {
                    (this as BoardUpdateReceiver).notifyBoardUpdatedAll(boards)
                }
                val noteUuids = items.asSequence()
                    .flatMap(CaseLambda(1, 18))
                    .map(ItemSelector(16))
                    .toSet()
                state.notifyNoteUpdateListener {
                    (this as NoteWidgetUpdater).updateNotes(noteUuids)
                }
            }
        }
    }
}
