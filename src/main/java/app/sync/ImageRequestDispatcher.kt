package app.sync

import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit

/**
 * Runs ImageLoader's decodes: a result the memory cache holds is returned at once, overlapping
 * requests of one key share one decode, and at most [maxThreads] decodes run together.
 */
class ImageRequestDispatcher(maxThreads: Int) {
    private val permits = Semaphore(maxThreads)
    private val lock = Mutex()
    private val running = HashMap<Any, Deferred<TimedValue?>>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    suspend fun submit(group: Any, task: suspend () -> TimedValue?, fetch: () -> Any?): TimedValue? {
        (fetch() as? TimedValue)?.let { return it }
        val load = lock.withLock {
            running.getOrPut(group) {
                scope.async {
                    try {
                        // A source that cannot be opened gives no image rather than an error.
                        try { permits.withPermit { task() } } catch (e: IOException) { null }
                    } finally {
                        lock.withLock { running.remove(group) }
                    }
                }
            }
        }
        return load.await()
    }
}
