/*
 * Implements a Flow that keeps its three inputs as untyped fields and, on collect, casts them back
 * to the types the chosen constructor accepted. Tag 0 collects a FlowOperator through a
 * CapturesLambda built from the collector, second and function. Tag 1 sends first to the
 * collector, then collects second through a CapturesLambda holding a Ref of first. Tag 2 passes
 * both flows, the function wrapped in v0_2, the collector and the current continuation to b_2.a.
 */
package app.archive

import app.board3.FlowOperator
import capture.CaptureWorker
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.callback.j_2
import xp.v0_2
import xp.x0_2
import yp.b_2

// tag selects which of the three collect behaviours this flow runs
class ChainedFlow : Flow<Any?> {

    @JvmField
    val tag: Int
    @JvmField
    val first: Any?
    @JvmField
    val second: Any?
    @JvmField
    val function: Any?

    constructor(first: FlowOperator<*>?, second: j_2?, function: CaptureWorker<*, *, *>?) {
        tag = 0
        this.first = first
        this.second = second
        this.function = function
    }

    constructor(first: Int?, second: Flow<*>?, function: Function3<*, *, *, *>?) {
        tag = 1
        this.first = first
        this.second = second
        this.function = function
    }

    /**
     * With tag 2, a null flow argument is accepted here but fails with an exception at the cast in
     * collect.
     */
    constructor(first: Flow<*>?, second: Flow<*>?, function: Function3<*, *, *, *>?) {
        tag = 2
        this.first = first
        this.second = second
        this.function = function
    }

    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (tag) {
            0 -> {
                (first as FlowOperator<*>).collect(
                    CapturesLambda(
                        collector, second as j_2,
                        function as CaptureWorker<*, *, *>, 0
                    )
                )
            }

            1 -> {
                // Emits the initial value before collecting the upstream flow
                val ref = Ref.ObjectRef<Any?>()
                ref.element = first

                collector.emit(first)
                (second as Flow<*>).collect(
                    CapturesLambda(ref, function as Function3<*, *, *, *>, collector)
                )
            }

            else -> {
                // first goes before second in the array, so b_2.a receives the flows in
                // constructor order.
                val flows = arrayOf(
                    first as Flow<*>,
                    second as Flow<*>
                )
                // The combining helper takes the current continuation directly
                suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                    b_2.a(x0_2.o, v0_2(function as Function3<*, *, *, *>, null), continuation, collector, flows)
                }
            }
        }
    }

}
