package app.archive

import app.callbacks.QueryExecutionBlock
import app.board.layout.QuerySource
import dq.SemaphoreImpl
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.internal.ChildCancelledException
import app.sync.ResultMapper
import app.callback.CoroutineContext
import up.CoroutineScope
import up.CoroutineStart
import up.Job
import up.ensureActive
import up.launch
import up.withContext
import app.board.work.CoroutineBlock
import wp.ProducerScope
import xp.Flow
import xp.FlowCollector
import yp.ChannelFlowTransformLatest
import yp.SendingCollector

/**
 * Flow collector whose behaviour is selected by [kind]; the captured values are
 * interpreted by the matching branch of [emit].
 */
class ArchiveFlowCollector : FlowCollector<Any?> {
    @JvmField val kind: Int
    @JvmField val first: Any?
    @JvmField val second: Any?
    @JvmField val third: Any?
    @JvmField val fourth: Any?

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    // Waits for a permit, then collects the inner flow in a new coroutine of the producer scope
    suspend fun emitFlow(inner: Flow<*>) {
        (first as Job?)?.ensureActive()
        (second as SemaphoreImpl).acquire()
        (third as ProducerScope<*>).launch(
            block = CoroutineBlock(inner, fourth as SendingCollector<*>, second as SemaphoreImpl, null, 10)
        )
    }

    override suspend fun emit(value: Any?) {
        when (kind) {
            // Runs the query in the given context and forwards the result
            0 -> {
                val collector = first as FlowCollector<Any?>
                val query = value as w5.c_2
                val context = second as CoroutineContext
                // The query runs in the captured context, and the result is forwarded to the
                // downstream collector only after that call returns.
                val result = withContext(
                    context,
                    QueryExecutionBlock(query, third as ResultMapper, fourth as QuerySource, null, 2)
                )
                collector.emit(result)
            }
            // Each inner flow must first get a semaphore permit, so the number of inner flows
            // collected at once is limited by the permits available.
            1 -> emitFlow(value as Flow<*>)
            // Cancels and joins the previously launched job before launching one for the new value
            else -> {
                val previousJob = second as Ref.ObjectRef<Any?>
                val job = previousJob.element as Job?
                if (job != null) {
                    job.cancel(ChildCancelledException())
                    job.join()
                }
                // UNDISPATCHED starts the new transform at once in the current thread until its
                // first suspension.
                previousJob.element = (third as CoroutineScope).launch(
                    start = CoroutineStart.UNDISPATCHED,
                    block = yp.i_2(fourth as ChannelFlowTransformLatest<*, *>, first as FlowCollector<*>, value, null)
                )
            }
        }
    }

    /**
     * This constructor always sets kind 2, the cancel-and-relaunch branch of emit.
     */
    constructor(
        previousJob: Ref.ObjectRef<*>,
        scope: CoroutineScope,
        transformFlow: ChannelFlowTransformLatest<*, *>,
        collector: FlowCollector<*>,
    ) {
        kind = 2
        second = previousJob
        third = scope
        fourth = transformFlow
        first = collector
    }
}
