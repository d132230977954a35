package com.quaranix.postit.persistence.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.content.ErrorReporter
import app.geo.FolderId
import app.persistence.Database
import app.shape.IntentUtils
import app.sync.SyncController
import app.sync.sendEvent

/**
 * Asks the board repository to create a placemark for the capture at the location given in
 * the input data.
 */
class CreatePlacemarkWorker(
    context: Context,
    workerParams: WorkerParameters,
    database: Database,
    private val boardRepository: SyncController,
) :
    CoroutineWorker(context, workerParams) {

    /**
     * requireNotNull throws while the worker is being built if "captureUuid" is absent, so doWork
     * always has a capture id.
     */
    private val captureUuid = requireNotNull(
        workerParams.inputData.getString("captureUuid")?.let { FolderId(it) }
    )

    override suspend fun doWork(): Result {
        val location = IntentUtils.readLatLng(inputData)

        // Missing coordinates will still be missing on a retry, so the work is reported and failed
        // outright.
        if (location == null) {
            ErrorReporter.logThrowable(IllegalArgumentException("Latitude and longitude missing from input data"))
            return Result.failure()
        }

        val (latitude, longitude) = location

        // The placemark holds the coordinates only; UpdatePlacemarkWorker adds the address.
        boardRepository.sendEvent("createPlacemark") { _, database, _ ->
            database.captureQueries.insertPlacemark(
                captureUuid, latitude, longitude, null, null, null, null, null, null, null, null, null, null, null,
            )
        }
        return Result.success()
    }
}
