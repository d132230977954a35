// Kinds 0, 2 and 3 of NoteActionTask (merging notes, the suggested board, moving a note), waiting on the board model
// (GroupBoard/NoteGroup, group and suggestion queries) still out of the build; kinds 1 (a group merged
// into another) and 4 (the note's text) are in NoteActionTask. Move each branch back once it compiles.
package app.board2

import appsupport.Benchmark
import app.board.factory.createSuggestedGroup
import app.board.layout.Direction
import app.board.layout.GroupBoard
import app.board.layout.NoteGroup
import app.board.layout.NoteSide
import app.board.layout.StateWithNotes
import app.board.lookup.findBoardByUuid
import app.board.work.boardLabel
import app.board.work.groupSnapshot
import app.board.work.notifyBoardUpdate
import app.board.work.notifyBoardsUpdate
import app.callbacks.NoteUpdateListener
import app.content.ParcelableUuid2
import app.database.AppDatabase
import app.geo.FolderId
import app.geo.ItemId
import app.geo.LayoutType
import app.geo.SyncId
import app.labels.BoardLabelProvider
import app.note.CaptureSource
import app.note.events.notifyNoteUpdate
import app.persistence.Database
import app.storage.BoardStore
import app.storage.Task
import app.transactions.transaction
import app.transactions.transactionWithResult
import app.util.randomUuid
import com.google.android.gms.internal.measurement.ViewGeometry
import java.util.UUID

// kind selects the operation; each constructor below sets its own kind
internal class NoteActionTaskRest private constructor(
    val kind: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
): Task<Any?>() {

    /**
     * The stored order differs from the parameter order: first is the note uuid, second the board
     * uuid and third the text.
     */
    constructor(text: String?, boardUuid: ItemId, uuid: SyncId) : this(4, uuid, boardUuid, text)

    constructor(source: StateWithNotes, target: StateWithNotes, notes: List<*>) : this(0, source, target, notes)

    constructor(groupUuid: ParcelableUuid2, noteUuid: SyncId, targetNoteUuid: SyncId) :
        this(3, groupUuid, noteUuid, targetNoteUuid)

    constructor(captureUuid: FolderId, boardLabel: BoardLabelProvider, source: CaptureSource) :
        this(2, captureUuid, boardLabel, source)

    /**
     * Kinds 0 to 3 report ready; kind 4, the text update, does not.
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
            0 -> {
                database.transaction {
                    intersectGroup(database, first as StateWithNotes, second as StateWithNotes, third as List<*>)
                }
                // The target's state uuid is used to look up a group row; if none is found, the
                // change stays written and no board listener is told.
                val boardId = (second as StateWithNotes).state.uuid
                val ai = (database as AppDatabase)
                    .groupDao.selectGroupByUuid(boardId)
                    .executeAsOneOrNull()
                if (ai != null) {
                    for (listener in store.listeners) {
                        notifyBoardUpdate(
                            listener, ai
                        )
                    }
                }
            }

            2 -> {
                val uuid = first as FolderId
                val record = (database as AppDatabase)
                    .captureQueries.findByUuid(uuid)
                    .executeAsOneOrNull() ?: return
                val oldBoard = findBoardByUuid(database, record) ?: return
                // The suggested board gets a fresh random uuid and the label the provider returns
                // when it is invoked.
                val newBoardUuid = ItemId(randomUuid())
                val label = (second as BoardLabelProvider).invoke()
                val newBoard = GroupBoard(newBoardUuid, label)
                val suggestions = (database as AppDatabase)
                    .suggestionQueries.selectByCapture(uuid)
                    .executeAsList()
                // The lambdas tell createSuggestedGroup which fields of each suggestion row to
                // read; it may return null, and then no group is added.
                val suggestedGroup = createSuggestedGroup(
                    ParcelableUuid2(UUID.randomUUID()),
                    boardLabel(newBoard, store.context),
                    suggestions,
                    { it.noteUuid }, { it.contentUuid }, { it.x }, { it.y },
                    { it.width }, { it.height }, { it.sizeClass })
                if (suggestedGroup != null) {
                    newBoard.addGroup(suggestedGroup, NoteSide.SUGGESTED)
                }
                // groups of the old board that the suggestions point at
                val groups = LinkedHashSet<NoteGroup>()
                // Suggestions whose group is not on the old board are skipped; the set records
                // each touched group once so it can be saved with the new board.
                for (suggestion in suggestions) {
                    val group = oldBoard.getGroup(suggestion.groupUuid) ?: continue
                    group.setSuggestion(suggestion.suggestionUuid)
                    groups.add(group)
                }
                database.transaction {
                    saveSuggestedBoard(database, newBoard, third as CaptureSource, suggestedGroup, groups, oldBoard)
                }
                for (listener in store.listeners) {
                    // Listeners receive both the old and the new board uuids.
                    notifyBoardsUpdate(listener, oldBoard.uuid.value, newBoard.uuid.value)
                }
            }

            3 -> {
                val boardId = (database as AppDatabase)
                    .groupDao.selectGroupByUuid(
                        first as ParcelableUuid2).executeAsOne()
                database.transaction {
                    moveNote(database, boardId, first as ParcelableUuid2, second as SyncId, third as SyncId)
                }
                for (listener in store.listeners) {
                    notifyBoardUpdate(listener, boardId)
                }
                // Both notes involved in the move are reported to every note listener.
                val notify: (NoteUpdateListener) -> Unit = { listener ->
                    notifyNoteUpdate(listener, second as SyncId)
                    notifyNoteUpdate(listener, third as SyncId)
                }
                store.noteListeners.forEach(notify)
            }

            else -> {
                // Kind 4 writes the text in a transaction and then reports only that one note.
                database.transaction {
                    updateNoteText(database, first as SyncId, second as ItemId, third as String?)
                }
                for (listener in store.noteListeners) {
                    notifyNoteUpdate(listener, first as SyncId)
                }
            }
        }
    }
}
