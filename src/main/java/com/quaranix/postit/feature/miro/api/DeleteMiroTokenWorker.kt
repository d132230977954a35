/*
 * Revokes a Miro access token in the background as a WorkManager coroutine job. doWork reads the
 * token from input data, calls the API, and maps the result: success finishes the work, thrown
 * errors are retried up to a limit, and error responses fail at once.
 */
package com.quaranix.postit.feature.miro.api

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.result.ErrorResult
import app.result.ApiSuccess
import app.result.ThrowableResult

class DeleteMiroTokenWorker(
    context: Context,
    private val workerParams: WorkerParameters,
    private val api: MiroApi
) :
    CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        // A missing "token" input throws IllegalArgumentException, which fails the run.
        val token = requireNotNull(workerParams.inputData.getString("token"))
        val result = api.revokeAccessToken(token)
        return when (result) {
            is ApiSuccess -> Result.success()
            is ThrowableResult -> {
                result.log()
                retryOrFail()
            }
            is ErrorResult -> {
                result.log()
                // An error response is treated as final and is not retried.
                Result.failure()
            }
        }
    }

    /**
     * runAttemptCount starts at 0, so counts 0 through 4 retry and a sixth run with count 5 fails.
     * That allows at most six runs.
     */
    private fun retryOrFail(): Result =
        if (workerParams.runAttemptCount < 5) {
            Result.retry()
        } else {
            Result.failure()
        }
}
