/*
 * Implements one Flow whose collect behaviour is chosen by kind. Kinds 0 to 3 collect an upstream
 * source through a MappingCollector that wraps the downstream collector. Kinds 4 to 7 emit
 * directly or run a flow builder. Any other kind runs a BoardSuspendLambda inside coroutineScope.
 */
package app.board3

import app.library.MappingCollector
import flows.UpstreamOperator
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import app.board.work.BoardSuspendLambda
import xp.a1_2
import xp.o_2
import xp.x_2

// Several flow implementations share this class; [kind] selects which one collects [source].
class FlowOperator(
    val kind: Int,
    val source: Any?,
) : Flow<Any?> {

    /**
     * Fixes kind at 7, so the block runs through flow on each collection.
     */
    constructor(block: suspend FlowCollector<Any?>.() -> Unit) : this(7, block)

    /**
     * source is cast only here, so a source of the wrong type for kind fails with
     * ClassCastException at collect time, not at construction.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            0 -> {
                val s = source as UpstreamOperator
                s.collect(MappingCollector(collector, 11))
            }
            1 -> {
                val s = source as UpstreamOperator
                s.collect(MappingCollector(collector, 12))
            }
            2 -> {
                val s = source as a1_2<*>
                s.collect(MappingCollector(collector, 23))
            }
            3 -> {
                val s = source as x_2<*>
                s.collect(MappingCollector(collector, 25))
            }
            4 -> {
                // Emits in iteration order; an empty source completes without emitting.
                for (item in source as Iterable<*>) {
                    collector.emit(item)
                }
            }
            5 -> {
                for (item in source as Sequence<*>) {
                    collector.emit(item)
                }
            }
            6 -> {
                // Emits source once, even when it is null.
                collector.emit(source)
            }
            7 -> {
                val s = source as suspend FlowCollector<Any?>.() -> Unit
                // Builds a new flow for every collect call, so the block runs again for each
                // collector.
                flow(s).collect(collector)
            }
            else -> {
                val block = BoardSuspendLambda(source as o_2<*>, collector, null, 11)
                // coroutineScope returns only after the block and any coroutines it launches have
                // finished.
                coroutineScope(block)
            }
        }
    }
}
