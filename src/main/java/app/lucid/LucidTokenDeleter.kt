package app.lucid

import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.workDataOf
import com.quaranix.postit.feature.lucid.api.DeleteLucidTokenWorker
import androidx.work.WorkManager

/**
 * Wraps a WorkManager; schedules the revocation of unused Lucid tokens.
 */
class LucidTokenDeleter(val workManager: WorkManager) {
    /** Revokes a Lucid token that is no longer used, once a network is connected. */
    fun scheduleTokenDeletion(token: String) {
        val request = OneTimeWorkRequest.Builder(DeleteLucidTokenWorker::class.java)
            .setConstraints(Constraints(requiredNetworkType = NetworkType.CONNECTED))
            .setInputData(workDataOf("token" to token))
            .build()
        workManager.enqueue(request)
    }
}
