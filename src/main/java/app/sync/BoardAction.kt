/*
 * Runs one of four board database operations, chosen by the integer kind, for a single board id.
 * execute dispatches on kind: 0 runs an update on the board row and then a query, 1 looks the
 * board up by uuid, 2 reads its digital note colour, and any other value reads a Boolean flag.
 * toString names the operation for the same kind.
 */
package app.sync

import app.content.NoteColor
import app.geo.ItemId
import app.notes2.BoardQuery
import app.notes2.ColorQueryResult
import app.notes2.CursorFunction
import app.notes2.NoteRowMapper
import app.outcome.SqlDriver
import app.persistence.Database
import app.shape.findBoardByUuid
import app.storage.BoardStore
import app.storage.Task

class BoardAction(
    val boardId: ItemId,
    val kind: Int
) : Task() {

    /**
     * Every kind, including unknown ones, reports false.
     */
    override fun isReady(): Boolean = when (kind) {
        0 -> false
        1 -> false
        2 -> false
        else -> false
    }

    override suspend fun execute(
        store: BoardStore,
        database: Database,
        benchmark: Benchmark
    ): Any? = when (kind) {
        0 -> {
            // A Database that is not an AppDatabase makes this cast throw ClassCastException.
            val p = (database as AppDatabase).boardQueries
            val id = boardId
            (p.driver as SqlDriver).execute(744339665, "UPDATE board SET hasLocalModifications = 0 WHERE uuid = ?", 1, DispatchingLambda(p, 10, id))
            p.query(744339665, CursorFunction(18))
            Unit
        }

        1 -> findBoardByUuid(database, boardId)

        2 -> {
            val p = (database as AppDatabase).boardQueries
            val id = boardId
            // A null result or a null colour yields null; otherwise the stored number is converted
            // to Int and mapped through NoteColor.fromValue.
            BoardQuery<ColorQueryResult?>(
                p,
                id,
                NoteRowMapper(CursorFunction(3), p),
                0.toByte()
            ).execute()?.digitalNoteColor?.let { NoteColor.fromValue(it.toInt()) }
        }

        else -> {
            val p = (database as AppDatabase).boardQueries
            val id = boardId
            // A null query result is returned as true.
            BoardQuery<Boolean?>(p, id, CursorFunction(10), 0).execute() ?: true
        }
    }

    override fun toString(): String = when (kind) {
        0 -> "clearLocalModificationsFlag"
        1 -> "getBoardLayout"
        2 -> "getDigitalNoteColorForBoard"
        else -> "shouldShowOcr"
    }
}
