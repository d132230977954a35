package app.sync

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.SqlPreparedStatement
import app.notes2.BoardNameExistsQuery
import app.notes2.BoardQueries
import app.notes2.BoardQuery
import app.notes2.BoardQuery2
import app.persistence.Database
import app.settings.about.EngineeringModeTouchListener
import app.settings.preference.FragmentListItem
import app.ui2.ListItemLines
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.ListItem
import com.quaranix.postit.feature.settings.about.AboutSettingsFragment
import com.quaranix.postit.persistence.settings.Settings
import kotlin.jvm.internal.Ref

/**
 * Shared callback that runs one of several small lambdas, chosen by [id],
 * with [first] and [second] as its captured values. Kinds 15 to 29 bar 16 and 19 bind the board
 * queries' ids in their stored string form; kinds other than 0, 5 and those wait in DispatchingLambdaRest.
 */
class DispatchingLambda(
    val first: Any?,
    val id: Int,
    val second: Any?,
) : (Any?) -> Any? {

    /**
     * Every branch casts the captured values and the argument to the types it expects and returns
     * Unit, so a caller passing the wrong kind of object for the chosen id gets a
     * ClassCastException rather than a result.
     */
    override fun invoke(p1: Any?): Any? {
        return when (id) {
            0 -> {
                val database = first as Database
                val removedCount = second as Ref.IntRef
                // One Query object is built and run twice, and executeAsOne runs the SQL again on
                // each call. COUNT always yields exactly one row, so executeAsOne does not fail on
                // an empty table; it just reads 0.
                val selectCount = Query(1562296148, arrayOf("ocrRequest"), database.noteQueries.database,
                    "OcrRequest.sq", "selectCount", "SELECT COUNT(uuid) FROM ocrRequest") { it.getLong(0)!! }
                val countBefore = selectCount.executeAsOne()
                // This call must stay between the two reads of selectCount for the stored
                // difference to cover it.
                database.noteQueries.deleteUnusedOcrRequests()
                // The removed count is derived from the table size before and after the clean-up,
                // not returned by it. For example, 12 rows before and 9 after stores 3 in
                // removedCount.element. Reading the count again after the clean-up is what makes the
                // difference meaningful, so the two counts must stay on either side of the call.
                removedCount.element = (countBefore - selectCount.executeAsOne()).toInt()
                Unit
            }
            // Kind 5 fills in the engine row of the about settings screen with a fixed icon,
            // title, summary and two-line layout; p1 must be that row.
            5 -> {
                val settings = first as Settings
                val fragment = second as AboutSettingsFragment
                val row = p1 as FragmentListItem
                val item: ListItem = row.view
                // The row itself is not clickable, so the touch listener attached below is its
                // only way of reacting to taps.
                item.setClickable(false)
                row.setIconResource(R.drawable.ic_engine)
                row.setTitle(row.context.getText(R.string.settings_engine_label))
                row.setSummary("Mark III")
                row.setIconModel(ListItemLines.TWO_LINE)
                val timeRef = Ref.LongRef().apply { element = -1L }
                val countRef = Ref.IntRef()
                // The time and count refs start empty (-1, the listener's no-tap mark) and at zero and are shared with the
                // listener, which keeps its touch state across events.
                val touchListener = EngineeringModeTouchListener(timeRef, countRef, row, fragment)
                item.setBackground(null)
                // When settings.debug is non-null, no listener is attached and the row reacts to
                // no touches at all.
                if (settings.debug == null) {
                    item.setOnTouchListener(touchListener)
                }
                Unit
            }
            // Kind 15 binds three parameters at indices 0, 1 and 2: the name, the uuid as a
            // string, and the user id as a string. A null user id binds SQL NULL.
            15 -> {
                val query = first as BoardNameExistsQuery
                val queries = second as BoardQueries
                val statement = p1 as SqlPreparedStatement
                statement.bindString(0, query.name)
                statement.bindString(1, query.uuid.toString())
                val board = query.userId
                statement.bindString(2, if (board != null) board.toString() else null)
                Unit
            }
            // Kinds 17, 18, 20, 22, 23 and 25 to 28 all bind one parameter at index 0: the board
            // uuid as a string, or NULL when the query has none.
            17 -> {
                val queries = first as BoardQueries
                val query = second as BoardQuery<*>
                (p1 as SqlPreparedStatement).bindString(0, query.boardUuid?.toString())
                Unit
            }
            18 -> {
                val queries = first as BoardQueries
                val query = second as BoardQuery<*>
                (p1 as SqlPreparedStatement).bindString(0, query.boardUuid?.toString())
                Unit
            }
            20 -> {
                val queries = first as BoardQueries
                val query = second as BoardQuery<*>
                (p1 as SqlPreparedStatement).bindString(0, query.boardUuid?.toString())
                Unit
            }
            // Kind 21 binds the same single value as the kinds above. Here the BoardQuery comes
            // first and BoardQueries second, so the captured values must be passed in that order.
            21 -> {
                val query = first as BoardQuery<*>
                val queries = second as BoardQueries
                val boardId = query.boardUuid
                (p1 as SqlPreparedStatement).bindString(0, if (boardId != null) boardId.toString() else null)
                Unit
            }
            22 -> {
                val queries = first as BoardQueries
                val query = second as BoardQuery<*>
                (p1 as SqlPreparedStatement).bindString(0, query.boardUuid?.toString())
                Unit
            }
            23 -> {
                val queries = first as BoardQueries
                val query = second as BoardQuery<*>
                (p1 as SqlPreparedStatement).bindString(0, query.boardUuid?.toString())
                Unit
            }
            // Kind 24 binds each uuid at its own list position. For example, three uuids fill
            // indices 0, 1 and 2, so the statement needs exactly as many parameters as the list
            // has entries. An empty list binds nothing.
            24 -> {
                val query = first as BoardQuery2
                val queries = second as BoardQueries
                val statement = p1 as SqlPreparedStatement
                query.uuids.forEachIndexed { index, boardId ->
                    statement.bindString(index, boardId.toString())
                }
                Unit
            }
            25 -> {
                val queries = first as BoardQueries
                val query = second as BoardQuery<*>
                (p1 as SqlPreparedStatement).bindString(0, query.boardUuid?.toString())
                Unit
            }
            26 -> {
                val queries = first as BoardQueries
                val query = second as BoardQuery<*>
                (p1 as SqlPreparedStatement).bindString(0, query.boardUuid?.toString())
                Unit
            }
            27 -> {
                val queries = first as BoardQueries
                val query = second as BoardQuery<*>
                (p1 as SqlPreparedStatement).bindString(0, query.boardUuid?.toString())
                Unit
            }
            28 -> {
                val queries = first as BoardQueries
                val query = second as BoardQuery<*>
                (p1 as SqlPreparedStatement).bindString(0, query.boardUuid?.toString())
                Unit
            }
            else -> {
                // Any id not matched above reaches this branch, including 16, 19 and ids below 15
                // other than 0 and 5. The branch binds exactly as kind 24 does, so first must be a
                // BoardQuery2 and second a BoardQueries.
                val query = first as BoardQuery2
                val queries = second as BoardQueries
                val statement = p1 as SqlPreparedStatement
                query.uuids.forEachIndexed { index, boardId ->
                    statement.bindString(index, boardId.toString())
                }
                Unit
            }
        }
    }
}
