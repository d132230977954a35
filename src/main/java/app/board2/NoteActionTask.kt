package app.board2

import appsupport.Benchmark
import app.board.layout.Direction
import app.board.layout.NoteGroup
import app.board.work.GroupEntity
import app.board.work.groupSnapshot
import app.content.ParcelableUuid2
import app.geo.BoardGridMode
import app.geo.ItemId
import app.geo.SyncId
import app.note.events.notifyNoteUpdate
import app.persistence.Database
import app.storage.BoardStore
import app.storage.Task
import app.sync.writeGroup
import app.sync.writeNotes
import com.google.android.gms.internal.measurement.ViewGeometry

// kind selects the operation; each constructor below sets its own kind
internal class NoteActionTask private constructor(
    val kind: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
): Task<Any?>() {

    /**
     * The fields hold different types per kind: 0 merges notes from source into target, 1 merges a
     * group into another, 2 makes a suggested board from a capture, 3 moves a note, 4 updates note
     * text. Kinds 0, 2 and 3 are in NoteActionTaskRest.
     */
    constructor(text: String?, boardUuid: ItemId, uuid: SyncId) : this(4, uuid, boardUuid, text)

    constructor(boardUuid: ItemId, groupUuid: ParcelableUuid2, intoGroupUuid: ParcelableUuid2) :
        this(1, boardUuid, groupUuid, intoGroupUuid)

    /**
     * Kind 4, the text update, reports not ready.
     */
    override val isReady: Boolean get() {
        return kind in 0..3
    }

    override suspend fun execute(
        store: BoardStore,
        database: Database,
        benchmark: Benchmark
    ) {
        when (kind) {
            1 -> {
                val boardId = first as ItemId
                val groupUuid = second as ParcelableUuid2
                // Each group is read in its own transaction, and the snapshot is taken from what
                // was read.
                val first = database.transactionWithResult {
                    loadGroupEntity(database, groupUuid)
                }
                if (first != null) {
                    // Both groups must belong to the given board, otherwise require throws.
                    require(first.boardUuid == boardId)
                    val firstGroup = groupSnapshot(first)
                    val intoGroupUuid = third as ParcelableUuid2
                    val second = database.transactionWithResult {
                        loadGroupEntity(database, intoGroupUuid)
                    }
                    if (second != null) {
                        require(second.boardUuid == boardId)
                        val intoGroup = groupSnapshot(second)
                        // Only an auto layout group takes the target's width before the merge;
                        // other layouts keep their size.
                        if (firstGroup.layoutType == BoardGridMode.SNAP_TO_GRID) {
                            firstGroup.layoutEngine.resize(
                                Direction.BOTTOM_RIGHT,
                                ViewGeometry.width(intoGroup.frame), ViewGeometry.height(firstGroup.frame))
                            firstGroup.updateLayoutBounds()
                            firstGroup.commitState(true)
                            firstGroup.board?.updateBoardBounds()
                        }
                        database.transaction {
                            mergeInto(database, firstGroup, intoGroup)
                        }
                        for (listener in store.boardListeners) {
                            listener.onBoardsUpdated(setOf(boardId))
                        }
                    }
                }
            }

            else -> {
                database.transaction {
                    updateNoteText(database, first as SyncId, second as ItemId, third as String?)
                }
                for (listener in store.noteListeners) {
                    notifyNoteUpdate(listener, first as SyncId)
                }
            }
        }
    }

    /** The group's rows as stored, or null once the group is gone. */
    private fun loadGroupEntity(database: Database, groupUuid: ParcelableUuid2): GroupEntity? {
        val boardUuid = database.groupDao.selectGroupByUuid(groupUuid).executeAsOneOrNull() as ItemId? ?: return null
        return GroupEntity(
            database.groupDao.selectByBoard(boardUuid).executeAsList().single { it.uuid == groupUuid },
            database.noteDao.selectNotesForBoard(boardUuid).executeAsList().filter { it.groupUuid == groupUuid },
            database.groupDao.getForGroup(groupUuid).executeAsOneOrNull(),
        )
    }

    /** [group]'s notes go into [into], laid out there as the board merges groups; [group] is removed. */
    private fun mergeInto(database: Database, group: NoteGroup, into: NoteGroup) {
        into.mergeGroup(group)
        database.writeGroup(into.state)
        database.writeNotes(into.createSnapshot())
        database.groupDao.deleteGroup(group.state.uuid)
    }

    /** The text the user gave the note; its board is marked modified so that the change syncs. */
    private fun updateNoteText(database: Database, noteUuid: SyncId, boardUuid: ItemId, text: String?) {
        database.noteDao.updateUserProvidedText(text, noteUuid)
        database.boardQueries.markAsModified(setOf(boardUuid))
    }
}
