/*
 * Imports a file into one board through the importer, returning the importer's result as the task
 * result. When validation is on, the board row is looked up first, and a missing board ends the
 * task with an UnknownError before any import. A successful import then notifies the board
 * listeners and the note listeners. isReady turns true only once execute has run through to its
 * end.
 */
package app.board2

import app.persistence.Database
import app.geo.ItemId
import app.geo.SyncId
import app.archive.importer.BoardImporter
import importresult.Success
import importresult.UnknownError
import appsupport.Benchmark
import app.storage.BoardStore
import app.storage.Task
import app.support.addAllFrom
import com.quaranix.postit.common.importer.ImportResult

import java.io.File

class BoardImportAction (
    private val boardUuid: ItemId,
    private val importer: BoardImporter,
    private val file: File,
    private val validateBoard: Boolean
) : Task<Any?>() {

    private var imported: Boolean = false
    private val keepNotes: Boolean = true

    override val isReady: Boolean
        get() = imported

    override suspend fun execute(
        store: BoardStore,
        database: Database,
        benchmark: Benchmark
    ): ImportResult {
        // The same validateBoard flag both gates this lookup and is passed to the importer.
        if (validateBoard) {
            val board = database.boardQueries.selectByUuid(boardUuid).executeAsOneOrNull()
            if (board == null) {
                return UnknownError(boardUuid, Exception("Board does not exist"))
            }
        }
        // keepNotes is always true, so every import is called with it set.
        val result = importer.import(file, boardUuid, keepNotes, validateBoard)
        if (result is Success) {
            // Only the one imported board counts as affected. Its note uuids are read after the
            // import, so the set reflects the board's notes at that point.
            val affectedUuids = setOf(boardUuid)
            // The LinkedHashSet keeps the query's order and drops repeated uuids.
            val noteUuids = LinkedHashSet<SyncId>()
            noteUuids.addAllFrom(database.noteQueries.selectUuidsByBoardUuids(affectedUuids))
            store.boardListeners.forEach { listener ->
                listener.onBoardsUpdated(affectedUuids)
            }
            store.noteListeners.forEach { listener ->
                listener.updateNotes(noteUuids)
            }
        }
        // The task becomes ready after every import, whether it succeeded or not.
        imported = true
        return result
    }
}
