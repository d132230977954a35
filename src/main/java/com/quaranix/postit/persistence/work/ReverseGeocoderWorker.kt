/*
 * Turns a latitude and longitude from the work input into a postal address with the platform
 * Geocoder and returns its parts as output data. Missing coordinates, no address found or an
 * IllegalArgumentException fail the work, while an IOException asks for a retry until the attempt
 * count passes three. The output keys match the ones UpdatePlacemarkWorker reads.
 */
package com.quaranix.postit.persistence.work

import android.content.Context
import android.location.Address
import android.location.Geocoder
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.content.ErrorReporter
import app.shape.IntentUtils
import java.io.IOException

class ReverseGeocoderWorker(
    context: Context,
    workerParams: WorkerParameters,
    private val geocoder: Geocoder,
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val location = IntentUtils.readLatLng(inputData)

        if (location == null) {
            ErrorReporter.logThrowable(IllegalArgumentException("Latitude and longitude missing from input data"))
            return Result.failure()
        }

        val (latitude, longitude) = location

        val address = try {
            // At most one result is requested; a null or empty list fails the work rather than
            // retrying.
            geocoder.getFromLocation(latitude, longitude, 1)?.firstOrNull()
                ?: return Result.failure()
        } catch (exception: IOException) {
            ErrorReporter.logThrowable(exception)
            // runAttemptCount starts at 0, so counts 0 through 3 retry and the run with count 4
            // fails.
            return when (runAttemptCount > 3) {
                true -> Result.failure()
                false -> Result.retry()
            }
        } catch (exception: IllegalArgumentException) {
            ErrorReporter.logThrowable(exception)
            return Result.failure()
        }

        val data = workDataOf(
            "name" to (
                address.addressLines().firstOrNull() ?: when {
                    address.thoroughfare != null ->
                        when (address.subThoroughfare) {
                            null -> address.thoroughfare
                            else -> "${address.subThoroughfare} ${address.thoroughfare}"
                        }

                    else -> address.featureName
                }
                ),
            "thoroughfare" to address.thoroughfare,
            "subThoroughfare" to address.subThoroughfare,
            "locality" to address.locality,
            "subLocality" to address.subLocality,
            "administrativeArea" to address.adminArea,
            "subAdministrativeArea" to address.subAdminArea,
            "postalCode" to address.postalCode,
            "isoCountryCode" to address.countryCode,
            "country" to address.countryName,
            "formattedAddressLines" to address.addressLines().toList().toTypedArray(),
        )

        return Result.success(data)
    }

    /**
     * maxAddressLineIndex is -1 when there are no lines, giving zero repeats and an empty
     * sequence; the lazy sequence is rebuilt on each call.
     */
    private fun Address.addressLines(): Sequence<String> = sequence {
        repeat(maxAddressLineIndex + 1) { line ->
            yield(getAddressLine(line))
        }
    }
}
