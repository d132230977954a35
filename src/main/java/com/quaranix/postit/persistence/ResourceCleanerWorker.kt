package com.quaranix.postit.persistence

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import kotlinx.coroutines.coroutineScope
import app.sync.ResourceCleaner

class ResourceCleanerWorker(
	context: Context,
	workerParams: WorkerParameters,
	private val resourceCleaner: ResourceCleaner,
) : CoroutineWorker(context, workerParams) {

	/**
	 * Cleanup errors are not caught here, so a throwing cleanup fails the work instead of
	 * returning success.
	 */
	override suspend fun doWork(): Result =
		coroutineScope {
			resourceCleaner.cleanup()
			Result.success()
		}
}
