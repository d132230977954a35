/*
 * Moves a group on its board and persists it, or, in mode 0, runs a transaction that collects
 * changed note ids. Both paths read a board uuid for the group id through getGroupByUuid and do
 * nothing if there is none. The other modes take an offset from arrangeGroups and shift the
 * group's frame by it. Listeners and the board view hear of this only when an edge moved. The
 * group state is then committed, a transaction runs with the group and board uuid, and board
 * listeners are notified.
 */
package app.board2

import android.graphics.PointF
import appsupport.Benchmark
import app.board.MultiplexLambda
import app.boardevents.notifyBoardUpdated
import app.content.ParcelableUuid2
import app.database.AppDatabase
import app.geo.SyncId
import app.library.TransactionLambda
import app.notewidget.NoteWidgetUpdater
import app.persistence.Database
import app.shape.findBoardByUuid
import app.shape.translateBounds
import app.storage.BoardStore
import app.storage.Task
import app.support.MathUtils

class NotePositionEffect(uuid: ParcelableUuid2, mode: Int) : Task<Any?>() {
    val mode: Int
    val id: ParcelableUuid2

    init {
        this.mode = mode
        this.id = uuid
    }

    override val isReady: Boolean get() {
        return true
    }

    override suspend fun execute(state: BoardStore, database: Database, benchmark: Benchmark): Unit {
        if (this.mode == 0) {
            val appDatabase = database as AppDatabase
            val boardUuid = appDatabase.groupDao.getGroupByUuid(this.id).executeAsOneOrNull()
            if (boardUuid != null) {
                val updatedNotes = LinkedHashSet<SyncId>()
                // updatedNotes starts empty and goes into the transaction callback; the note
                // listener later gets whatever it holds, which may be nothing.
                MathUtils.runTransaction(database, TransactionLambda(database, this, benchmark, updatedNotes, 5))
                state.notifyBoardUpdateListener {
                    notifyBoardUpdated(boardUuid)
                }
                state.notifyNoteUpdateListener {
                    (this as NoteWidgetUpdater).updateNotes(updatedNotes)
                }
            }
            return
        }
        val appDatabase = database as AppDatabase
        val boardUuid = appDatabase.groupDao.getGroupByUuid(this.id).executeAsOneOrNull()
        if (boardUuid != null) {
            val board = findBoardByUuid(database, boardUuid)
            if (board != null) {
                val groupsByUuid = board.groupsByUuid
                val group = board.getGroup(this.id)
                if (group != null) {
                    val center = PointF()
                    // If groupsByUuid has no entry for the id, this throws
                    // IllegalArgumentException.
                    val target = groupsByUuid.get(this.id) ?: throw IllegalArgumentException("Required value was null.")
                    // arrangeGroups gets a fresh PointF at (0, 0), and its x and y afterwards are
                    // the offset passed to translateBounds.
                    board.arrangeGroups(target, center)
                    val x = center.x
                    val y = center.y
                    val storedGroup = groupsByUuid[this.id]
                    if (storedGroup != null) {
                        val rect = storedGroup.frame

                        // Capture old bounds before mutation
                        val oldLeft   = rect.left
                        val oldTop    = rect.top
                        val oldRight  = rect.right
                        val oldBottom = rect.bottom

                        // The check below relies on translateBounds changing rect in place. If all
                        // four edges come out equal, no listener or layout call is made.
                        translateBounds(rect, x, y)

                        // Listeners are only told when the bounds actually changed
                        val changed = (oldLeft != rect.left) || (oldTop != rect.top) ||
                            (oldRight != rect.right) || (oldBottom != rect.bottom)

                        if (changed) {
                            for (listener in storedGroup.listeners) {
                                listener.onGroupBoundsChanged(storedGroup)
                            }
                            val groupBoard = storedGroup.board
                            if (groupBoard != null) {
                                val boardView = groupBoard.boardView
                                if (boardView != null) {
                                    boardView.updateGroupLayout(groupBoard, storedGroup)
                                }
                            }
                        }
                        // The state is committed whether or not the bounds changed.
                        storedGroup.commitState(false)
                    }
                    // The transaction runs only after the group has been moved and committed.
                    MathUtils.runTransaction(database, MultiplexLambda(database, group, boardUuid, 5))
                    state.notifyBoardUpdateListener {
                        notifyBoardUpdated(boardUuid)
                    }
                }
            }
        }
    }
}
