/*
 * Runs a SuspendTask on Dispatchers.Default. A nonzero taskId passes resolver then cleaner with
 * code 25. Zero reverses their order and uses 26.
 */
package app.sync

import android.content.ContentResolver
import app.archive.SuspendTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ResolverCleanupJob(private val cleaner: Oriented, private val resolver: ContentResolver, private val taskId: Int) {
    suspend fun run(): Any? = if (taskId != 0) {
        withContext(Dispatchers.Default, SuspendTask(resolver, cleaner, null, 25))
    } else {
        withContext(Dispatchers.Default, SuspendTask(cleaner, resolver, null, 26))
    }
}
