/*
 * Turns a cursor into a Value according to the kind code. The result is either a list with every
 * row mapped, or a single mapped row, or null when there are no rows.
 */
package query

import app.cursor.Cursor2
import app.outcome.Value

class CursorMapper(val query: Query2, val kind: Int) : Function1<Cursor2, Any> {
    companion object {
        const val asList = 0
        const val asOneOrNull = 1
        const val asListFromFirstRow = 2
    }

    override fun invoke(cursor: Cursor2) = when (kind) {
        asList -> mutableListOf<Any?>().apply {
            // The value of each next() result is cast to Boolean, meaning a row is available, and
            // the mapper reads the current row.
            while (cursor.next().value as Boolean) add(query.mapper(cursor))
        }.let { Value(it) }

        // No row gives Value(null). After mapping one row, a second next() that still finds a row
        // raises an error naming the query.
        asOneOrNull -> (cursor.next().value as Boolean).let { res ->
            if (!res) Value(null) else query.mapper(cursor).also {
                (cursor.next().value as Boolean).apply { if (this) error("ResultSet returned more than 1 row for $query") }
            }.let { Value(it) }
        }

        // Gives the same result as asList, but reads the first row before the loop.
        asListFromFirstRow -> cursor.next().let { res ->
            mutableListOf<Any?>().also {
                if (res.value as Boolean) {
                    it.add(query.mapper(cursor))
                    while (cursor.next().value as Boolean) it.add(query.mapper(cursor))
                }
            }.let { Value(it) }
        }

        else -> (cursor.next().value as Boolean).let { res ->
            if (!res) Value(null) else query.mapper(cursor).also {
                (cursor.next().value as Boolean).apply { if (this) error("ResultSet returned more than 1 row for $query") }
            }.let { Value(it) }
        }
    }
}
