/*
 * Background job that revokes the access token passed as "token" in its input data, succeeding
 * only when the revoke response is successful and otherwise failing without retry.
 */
package com.quaranix.postit.feature.lucid.api

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class DeleteLucidTokenWorker(
    context: Context, workerParams: WorkerParameters, private val api: LucidApi,
) : CoroutineWorker(context, workerParams) {
    override suspend fun doWork(): Result {
        val token = requireNotNull(inputData.getString("token"))
        return if (api.revokeAccessToken(token).isSuccessful) Result.success()
        else Result.failure()
    }
}
