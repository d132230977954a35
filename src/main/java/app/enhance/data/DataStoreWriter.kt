/*
 * Serialises reads and writes of a DataStore through one mutex per writer instance. awaitCurrent
 * reads the first emitted value inside the lock. update applies the transform through updateData
 * inside the same lock. An IOException from update is reported and returned as null.
 */
package app.enhance.data

import androidx.datastore.core.DataStore
import app.content.ErrorReporter
import java.io.IOException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

abstract class DataStoreWriter<T> {
    abstract val dataStore: DataStore<T>

    private val mutex = Mutex()

    suspend fun awaitCurrent(): T = mutex.withLock {
        dataStore.data.first()
    }

    // The write itself is not cancellable; cancellation is checked once it is done
    suspend fun update(
        transform: (T) -> T
    ): T? {
        try {
            return withContext(NonCancellable) {
                mutex.withLock {
                    dataStore.updateData { transform(it) }
                }
            }
        }
        catch (ioException: IOException) {
            ErrorReporter.report(ioException, "Failed to write data")
            return null
        }
        finally {
            // Runs on every exit path, so a cancelled caller still gets a CancellationException,
            // even when the write has already completed.
            coroutineContext.ensureActive()
        }
    }
}
