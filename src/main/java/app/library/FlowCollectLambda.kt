/*
 * Wraps several kinds of flow-operator collector steps behind one suspend function of a collector
 * and a value, with caseIndex deciding how captured and value are read. Case 0 picks a board flow
 * by query, case 1 turns a board into a database query flow, case 2 turns an error into a fallback
 * screen state, case 3 emits a transformed value and any other index combines five values.
 * WrappedFlow builds the combining instance itself and calls an instance from its catch branch.
 */
package app.library

import app.database.AppDatabase
import app.note.BoardModel
import app.queries.BoardQuery
import app.queries.BoardRowMapper
import app.repository.NoteRepositoryImpl
import app.sql.QueryFlows
import app.state.ScreenState
import app.state.StateSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/** Shared collector step of several flow operators; [caseIndex] selects what [captured] is. */
class FlowCollectLambda(
    private val caseIndex: Int,
    private val captured: Any?,
) : suspend (FlowCollector<Any?>, Any?) -> Unit {

    /**
     * Fixes case 3, so each value is passed through transform and only the result is emitted.
     */
    constructor(transform: suspend (Any?) -> Any?) : this(3, transform)

    /**
     * Fixes case 2, the error branch, where value must be a Throwable.
     */
    constructor(source: StateSource) : this(2, source)

    /**
     * Both captured and value are cast by case, so an index paired with the wrong objects fails
     * with ClassCastException at the first cast.
     */
    override suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        when (caseIndex) {
            0 -> {
                val presenter = captured as LibraryPresenter
                val query = value as String?
                // Without a query all boards are shown, otherwise the board list is filtered by it.
                val flow = if (query == null) {
                    // Needs the concrete dependency and repository types; any other implementation
                    // fails this cast.
                    val repository =
                        (presenter.dependencies as DefaultLibraryDependencies).noteRepository as NoteRepositoryImpl
                    MappedFlow(repository.allBoards, 1)
                } else {
                    // Kind 0 hands the query to a SwitchingFlowCollector in mode 1 around the
                    // presenter's boards.
                    WrappedFlow(presenter.boards, 0, query)
                }
                // emitAll forwards every item of the chosen flow before this call returns.
                collector.emitAll(flow)
            }
            1 -> {
                val newValue = value as BoardModel
                val queries = ((captured as NoteRepositoryImpl).database as AppDatabase).boardQueries
                // A new query is built for each board value received, and its rows are mapped on
                // Dispatchers.IO.
                val rows = QueryFlows.asFlow(BoardQuery(queries, newValue, BoardRowMapper(queries, 1), 13))
                collector.emitAll(QueryFlows.mapToValues(rows, Dispatchers.IO))
            }
            2 -> {
                val cause = value as Throwable
                // The emitted state comes from the source's factory, and its other two fields are
                // null.
                val state = ScreenState((captured as StateSource).factory.create(null), null, null)
                cause.message
                collector.emit(state)
            }
            3 -> {
                val transform = captured as suspend (Any?) -> Any?
                collector.emit(transform(value))
            }
            else -> {
                // Needs at least five entries; fewer throws on indexing.
                val values = value as Array<*>
                val combiner = captured as suspend (Any?, Any?, Any?, Any?, Any?) -> Any?
                collector.emit(combiner(values[0], values[1], values[2], values[3], values[4]))
            }
        }
    }
}
