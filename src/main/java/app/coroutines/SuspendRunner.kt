/*
 * Suspends until the source's value is ready and returns it; both case numbers await the same
 * source, and the scope is not used.
 */
package app.coroutines

import kotlinx.coroutines.CoroutineScope
import wp.SuspendSource

class SuspendRunner(private val source: SuspendSource<*>, private val caseId: Int) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = when (caseId) {
        0 -> source.await()
        else -> source.await()
    }
}
