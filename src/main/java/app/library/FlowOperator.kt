/*
 * Wraps an upstream flow and, on each collect call, routes every upstream value through one
 * collector chosen by operatorId. Ids 0 to 15, 18 and 19 use TransformingCollector, 16 uses
 * CountingCollector, 17 uses LimitCollector and catches its abort, and 20 and all other ids use
 * RelayCollector. The file-level suppression lets the code reference AbortFlowException, which
 * kotlinx.coroutines marks internal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.library

import app.limit.LimitCollector
import app.relay.RelayCollector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

// Collects upstream through the collector picked by operatorId
class FlowOperator(
    private val upstream: Flow<Any?>,
    private val operatorId: Int
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (operatorId) {
            // The number given to TransformingCollector is not the operatorId itself. For example,
            // id 2 passes 4 and id 14 passes 26, so a new case needs the collector's own number,
            // not the next free id.
            0 -> upstream.collect(TransformingCollector(collector, 0))
            1 -> upstream.collect(TransformingCollector(collector, 1))
            2 -> upstream.collect(TransformingCollector(collector, 4))
            3 -> upstream.collect(TransformingCollector(collector, 6))
            4 -> upstream.collect(TransformingCollector(collector, 7))
            5 -> upstream.collect(TransformingCollector(collector, 8))
            6 -> upstream.collect(TransformingCollector(collector, 9))
            7 -> upstream.collect(TransformingCollector(collector, 10))
            8 -> upstream.collect(TransformingCollector(collector, 13))
            9 -> upstream.collect(TransformingCollector(collector, 14))
            10 -> upstream.collect(TransformingCollector(collector, 15))
            11 -> upstream.collect(TransformingCollector(collector, 16))
            12 -> upstream.collect(TransformingCollector(collector, 18))
            13 -> upstream.collect(TransformingCollector(collector, 21))
            14 -> upstream.collect(TransformingCollector(collector, 26))
            15 -> upstream.collect(TransformingCollector(collector, 27))
            // A new w_2(0) is built on every collect call, so repeated collections of this flow
            // each start from their own value.
            16 -> upstream.collect(CountingCollector(kotlin.jvm.internal.w_2(0), 16, collector))
            17 -> {
                // Aborts carrying this marker end the collection quietly; others propagate
                val owner = Any()
                val counter = kotlin.jvm.internal.w_2(0)
                try {
                    upstream.collect(LimitCollector(counter, collector, owner))
                } catch (e: AbortFlowException) {
                    // Each collection makes a fresh owner, and the identity check matches only
                    // that object. An abort raised by some other operator further downstream
                    // therefore has a different owner and is rethrown, not swallowed.
                    if (e.owner !== owner) {
                        throw e
                    }
                }
            }
            18 -> upstream.collect(TransformingCollector(collector, 28))
            19 -> upstream.collect(TransformingCollector(collector, 29))
            // Id 20 passes 0. Every other id not listed above, including negative ids and ids
            // above 20, falls through to the else branch and passes 1.
            20 -> upstream.collect(RelayCollector(collector, 0))
            else -> upstream.collect(RelayCollector(collector, 1))
        }
    }
}
