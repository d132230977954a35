/*
 * Deletes a Trello token in the background, reading it from the "token" input key.
 */
package com.quaranix.postit.feature.trello.api

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class DeleteTrelloTokenWorker(
	context: Context,
	workerParams: WorkerParameters,
	private val api: TrelloApi,
) : CoroutineWorker(context, workerParams) {

	override suspend fun doWork(): Result {
		val token = requireNotNull(inputData.getString("token"))
		return when (val result = api.deleteToken(token)) {
			is TrelloApi.Result.Success -> Result.success()
			is TrelloApi.Result.Failure -> {
				result.log()
				// runAttemptCount counts earlier runs, so a Failure on runs one to five retries
				// and a Failure on the sixth run gives up. ApiError gives up on the first run.
				if (runAttemptCount < 5) Result.retry()
				else Result.failure()
			}
			is TrelloApi.Result.ApiError -> {
				result.log()
				Result.failure()
			}
		}
	}
}
