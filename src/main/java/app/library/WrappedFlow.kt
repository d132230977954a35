/*
 * Implements a Flow whose collect method branches on kind, sending upstream values through a
 * matching collector to the downstream collector. Most kinds wrap the downstream collector in a
 * SwitchingFlowCollector, giving it a mode number and the transform object. Other kinds run a
 * start action, route upstream errors to a FlowCollectLambda, or combine an array of flows. The
 * secondary constructors fix kinds 9 and 7.
 */
package app.library

import app.filter.FilterOptions
import app.flow.FlowOperator
import app.geo.BoardItemId
import app.geo.SyncId
import com.quaranix.postit.feature.lucid.export.LucidSelectFolderFragment
import com.quaranix.postit.feature.miro.export.MiroSelectTeamFragment
import com.quaranix.postit.feature.trello.export.TrelloExportFragment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.onStart

/** A flow over [upstream]; [kind] selects how it is collected and what [transform] is. */
class WrappedFlow(
    private val upstream: Any?,
    private val kind: Int,
    private val transform: Any?,
) : Flow<Any?> {

    /**
     * Fixes kind 9 for a MappedFlow and a value transform.
     */
    constructor(upstream: MappedFlow, transform: suspend (Any?) -> Any?) : this(upstream, 9, transform)

    /**
     * Fixes kind 7, where the action runs on the collector before the first upstream value.
     */
    constructor(action: suspend FlowCollector<Any?>.() -> Unit, upstream: Flow<Any?>) : this(upstream, 7, action)

    /**
     * Casts happen only when collected, so an upstream or transform that does not match kind fails
     * here rather than at construction.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            0 -> (upstream as Flow<Any?>).collect(SwitchingFlowCollector(collector, 1, transform as String))
            1 -> (upstream as FlowOperator).collect(SwitchingFlowCollector(collector, 2, transform as TrelloExportFragment))
            2 -> (upstream as FlowOperator).collect(SwitchingFlowCollector(collector, 4, transform as LucidSelectFolderFragment))
            3 -> (upstream as FlowOperator).collect(SwitchingFlowCollector(collector, 5, transform as Collection<*>))
            4 -> (upstream as FlowOperator).collect(SwitchingFlowCollector(collector, 8, transform as MiroSelectTeamFragment))
            5 -> (upstream as Flow<Any?>).collect(SwitchingFlowCollector(collector, 15, transform as BoardItemId))
            6 -> (upstream as Flow<Any?>).collect(MappingCollector(collector, transform as SyncId))
            7 -> (upstream as Flow<Any?>).onStart(transform as suspend FlowCollector<Any?>.() -> Unit).collect(collector)
            // The handler gets the upstream exception as its value; whatever it emits reaches the
            // collector in place of the failure, while errors thrown downstream are not caught.
            8 -> {
                val handler = transform as FlowCollectLambda
                (upstream as Flow<Any?>).catch { cause -> handler(this, cause) }.collect(collector)
            }
            9 -> (upstream as MappedFlow).collect(xp.e0_2(collector, transform as suspend (Any?) -> Any?, 1))
            10 -> (upstream as MappedFlow).collect(SwitchingFlowCollector(collector, 17, transform as FilterOptions))
            else -> {
                // combineTransform waits until every flow has emitted once, then passes the latest
                // values on each emission; the combiner reads five entries, so an array of fewer
                // than five flows fails when combined.
                val observables = upstream as Array<Flow<Any?>>
                val combiner = FlowCollectLambda(4, transform)
                combineTransform<Any?, Any?>(*observables) { values -> combiner(this, values) }.collect(collector)
            }
        }
    }
}
