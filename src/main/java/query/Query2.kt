/*
 * Pairs a row mapper with execution. Subclasses supply execute and the listener calls, while the
 * helpers wrap execute in a CursorMapper to return every row or at most one.
 */
package query

import app.cursor.Cursor2
import app.flow3.QueryListener
import app.outcome.Outcome

abstract class Query2(val mapper: (Cursor2) -> Any?) {
    abstract fun addListener(listener: QueryListener)
    abstract fun removeListener(listener: QueryListener)
    abstract fun execute(resultMapper: (Cursor2) -> Any?): Outcome

    @Suppress("UNCHECKED_CAST")
    fun executeAsList(): List<Any?> = execute(CursorMapper(this, CursorMapper.asList)).value as List<Any?>

    fun executeAsOne(): Any = executeAsOneOrNull() ?: throw NullPointerException("ResultSet returned null for $this")

    fun executeAsOneOrNull(): Any? = execute(CursorMapper(this, CursorMapper.asOneOrNull)).value
}
