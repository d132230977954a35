/*
 * Writes address fields from the work input onto the stored placemark of one capture, picked by
 * the captureUuid input. Each field is read as a nullable string, so a missing key is written as
 * null. The worker returns success once the update call returns; an exception from the query
 * propagates out of doWork.
 */
package com.quaranix.postit.persistence.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.geo.FolderId
import app.persistence.Database

class UpdatePlacemarkWorker(
    context: Context,
    workerParams: WorkerParameters,
    private val database: Database,
) : CoroutineWorker(context, workerParams) {

    /**
     * Read at construction, so a request without captureUuid throws IllegalArgumentException
     * before doWork runs.
     */
    private val captureUuid: FolderId = requireNotNull(
        workerParams.inputData.getString("captureUuid")?.let { FolderId(it) }
    )

    override suspend fun doWork(): Result {
        // An empty formattedAddressLines array is stored as null, the same as a missing one, so
        // this worker never writes an empty list.
        database.captureQueries.updatePlacemark(
            name = inputData.getString("name"),
            thoroughfare = inputData.getString("thoroughfare"),
            subThoroughfare = inputData.getString("subThoroughfare"),
            locality = inputData.getString("locality"),
            subLocality = inputData.getString("subLocality"),
            administrativeArea = inputData.getString("administrativeArea"),
            subAdministrativeArea = inputData.getString("subAdministrativeArea"),
            postalCode = inputData.getString("postalCode"),
            isoCountryCode = inputData.getString("isoCountryCode"),
            country = inputData.getString("country"),
            formattedAddressLines = inputData.getStringArray("formattedAddressLines")
                ?.takeIf { it.isNotEmpty() }
                ?.toList(),
            captureUuid = captureUuid,
        )

        return Result.success()
    }
}
