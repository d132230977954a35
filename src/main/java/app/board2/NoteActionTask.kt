package app.board2

import appsupport.Benchmark
import app.geo.ItemId
import app.geo.SyncId
import app.note.events.notifyNoteUpdate
import app.persistence.Database
import app.storage.BoardStore
import app.storage.Task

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
     * text. Kinds 0-3 are in NoteActionTaskRest.
     */
    constructor(text: String?, boardUuid: ItemId, uuid: SyncId) : this(4, uuid, boardUuid, text)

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

    /** The text the user gave the note; its board is marked modified so that the change syncs. */
    private fun updateNoteText(database: Database, noteUuid: SyncId, boardUuid: ItemId, text: String?) {
        database.noteDao.updateUserProvidedText(text, noteUuid)
        database.boardQueries.markAsModified(setOf(boardUuid))
    }
}
