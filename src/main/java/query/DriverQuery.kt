/*
 * Runs one fixed SQL statement through a SqlDriver with no parameters or binders. It registers and
 * removes listeners for the keys in queries, passing the driver a fresh copy of that array each
 * time.
 */
package query

import app.cursor.Cursor2
import app.flow3.QueryListener
import app.outcome.Outcome
import app.outcome.SqlDriver

class DriverQuery(
    val id: Int,
    val queries: Array<String>,
    val driver: SqlDriver,
    val category: String,
    val label: String,
    val sql: String,
    mapper: (Cursor2) -> Any?,
) : Query2(mapper) {
    override fun addListener(listener: QueryListener): Unit = driver.addListener(queries = queries.copyOf(), listener = listener)
    override fun removeListener(listener: QueryListener): Unit = driver.removeListener(queries = queries.copyOf(), listener = listener)
    override fun execute(resultMapper: (Cursor2) -> Any?): Outcome = driver.executeQuery(id = id, sql = sql, mapper = resultMapper, parameters = 0, binders = null)

    /**
     * Prints as category:label, which is the form shown by the row-count errors in CursorMapper
     * and executeAsOne.
     */
    override fun toString(): String = "$category:$label"
}
