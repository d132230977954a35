package com.quaranix.postit.persistence

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import app.sync.CleanupWorkerJob
import app.sync.ResourceCleaner

class ResourceCleanerWorker(
	context: Context,
	workerParams: WorkerParameters,
	internal val resourceCleaner: ResourceCleaner,
) : CoroutineWorker(context, workerParams) {

	/**
	 * Cleanup errors are not caught here, so a throwing cleanup fails the work instead of
	 * returning success.
	 */
	override suspend fun doWork(): Result =
		coroutineScope {
			// The files no board uses, and the OCR requests no note's text came from, side by side.
			launch { CleanupWorkerJob(this@ResourceCleanerWorker, 0).run() }
			launch { CleanupWorkerJob(this@ResourceCleanerWorker, 1).run() }
			Result.success()
		}
}
