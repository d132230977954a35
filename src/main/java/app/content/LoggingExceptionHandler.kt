/*
 * Sends every uncaught coroutine exception it handles to ErrorReporter, which gives coroutines
 * started with the shared handler one reporting path.
 */
package app.content

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class LoggingExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        ErrorReporter.report(exception)
    }

    companion object {
        /**
         * Keyed with CoroutineExceptionHandler's own key, so coroutines look it up as their
         * exception handler.
         */
        val handler = LoggingExceptionHandler(CoroutineExceptionHandler)
    }
}
