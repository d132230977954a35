/*
 * Wraps a coroutine dispatcher as a Java ExecutorService, so that executor-based APIs can run work
 * on it. The submit and invoke methods inherited from AbstractExecutorService all go through
 * execute.
 */
package app.network2

import kotlinx.coroutines.CoroutineDispatcher
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit
import kotlin.coroutines.EmptyCoroutineContext

class DispatcherExecutorService(private val dispatcher: CoroutineDispatcher) : AbstractExecutorService() {

    override fun execute(command: Runnable) {
        // Each command is dispatched with an empty context, so the dispatcher gets no job or other
        // context elements.
        dispatcher.dispatch(EmptyCoroutineContext, command)
    }

    /**
     * Always reports itself as running, and the shutdown and await methods below throw instead.
     */
    override fun isTerminated() = false

    override fun shutdown() {
        throw UnsupportedOperationException()
    }

    override fun shutdownNow(): MutableList<Runnable> {
        throw UnsupportedOperationException()
    }

    override fun isShutdown() = false

    override fun awaitTermination(timeout: Long, unit: TimeUnit): Boolean {
        throw UnsupportedOperationException()
    }
}
