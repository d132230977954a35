/*
 * Implements TrelloTokenDeleter by enqueueing one DeleteTrelloTokenWorker request per call, with
 * the token under the key "token" and held until a network connection exists.
 */
package com.quaranix.postit.feature.trello.api

import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf

class WorkManagerTokenCleaner(
    private val workManager: WorkManager
) : TrelloTokenDeleter {
    override fun scheduleTokenDeletion(token: String) {
        val request = OneTimeWorkRequest.Builder(DeleteTrelloTokenWorker::class.java)
            .setConstraints(Constraints(requiredNetworkType = NetworkType.CONNECTED))
            .setInputData(workDataOf("token" to token))
            .build()
        // Returns at once; nothing here waits for the worker or checks its result.
        workManager.enqueue(request)
    }
}
