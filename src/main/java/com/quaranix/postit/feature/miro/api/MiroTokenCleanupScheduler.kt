package com.quaranix.postit.feature.miro.api

import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf

/**
 * Helper class to manage the scheduling of token deletion.
 *
 */
class MiroTokenCleanupScheduler(
    private val workManager: WorkManager
) : MiroRequestMarker {

    override fun scheduleTokenDeletion(token: String) {
        val requestBuilder = OneTimeWorkRequest.Builder(DeleteMiroTokenWorker::class.java)
        // Only a network-type requirement; no other constraint and no content trigger timing.
        val constraints = Constraints(requiredNetworkType = NetworkType.CONNECTED)
        requestBuilder.setConstraints(constraints)
        val tokenEntry = "token" to token
        // The token travels as worker input data under the key "token".
        val inputData = workDataOf(tokenEntry)
        requestBuilder.setInputData(inputData)
        val request = requestBuilder.build()
        // Each call enqueues a new independent request; repeated calls for one token are not
        // merged.
        workManager.enqueue(request)
    }
}
