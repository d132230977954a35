/*
 * Runs as a background work request that asks the capture listener for the device's current
 * position, waiting at most one minute. A null result fails the work with no retry; otherwise
 * latitude and longitude are returned as output data under those two keys.
 */
package com.quaranix.postit.persistence.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.sync.CaptureListener
import java.util.concurrent.TimeUnit

class GetCurrentLocationWorker(
    context: Context,
    workerParams: WorkerParameters,
    private val locationRepository: CaptureListener,
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        // Give the device up to one minute to update its location.
        val (latitude, longitude) = locationRepository.getCurrentLocation(1, TimeUnit.MINUTES)
            ?: return Result.failure()

        // Return the coordinates as output data.
        return Result.success(
            workDataOf(
                "latitude" to latitude,
                "longitude" to longitude,
            )
        )
    }
}
