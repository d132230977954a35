package app.coroutines

import app.content.LoggingExceptionHandler
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

/**
 * Shared coroutine context elements for lifecycle-bound scopes.
 */
object DispatcherSet {
    /** Sends uncaught coroutine failures to the error reporter. */
    val handle: CoroutineContext = LoggingExceptionHandler.handler

    /**
     * A scope whose job is already cancelled: a scope built on it runs nothing until a fresh job
     * is added for its lifecycle stage.
     */
    val baseScope: CoroutineScope = CoroutineScope(Job()).also { it.cancel() }
}
