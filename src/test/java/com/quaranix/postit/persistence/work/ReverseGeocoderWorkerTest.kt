/*
 * Runs the reverse geocoding worker directly against a shadowed Geocoder. A US address without
 * address lines becomes the output fields name, locality and isoCountryCode, plus an empty
 * formattedAddressLines array. Input that lacks a longitude fails without a retry.
 */
package com.quaranix.postit.persistence.work

import android.location.Address
import android.location.Geocoder
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ProgressUpdater
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReverseGeocoderWorkerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * One Geocoder is shared by the shadow and the worker, so the shadow's canned results reach
     * doWork.
     */
    private val geocoder = Geocoder(context, Locale.US)

    /**
     * Builds WorkerParameters by hand on a single-thread executor. The progress and foreground
     * updaters throw, so any progress or foreground call by the worker fails the test.
     */
    private fun worker(input: Data): ReverseGeocoderWorker {
        val executor = Executors.newSingleThreadExecutor()
        val params = WorkerParameters(UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            executor, WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            ProgressUpdater { _, _, _ -> throw UnsupportedOperationException() },
            ForegroundUpdater { _, _, _ -> throw UnsupportedOperationException() })
        return ReverseGeocoderWorker(context, params, geocoder)
    }

    @Test
    fun locationBecomesPlacemarkFields() {
        val address = Address(Locale.US).apply {
            thoroughfare = "Main Street"
            subThoroughfare = "12"
            locality = "Springfield"
            countryCode = "US"
        }
        // The shadow answers every fromLocation call with this list.
        shadowOf(geocoder).setFromLocation(listOf(address))

        // doWork runs on the test thread, with no WorkManager involved.
        val result = worker(workDataOf("latitude" to 44.9, "longitude" to -93.1)).doWork()

        val data = (result as Result.Success).outputData
        // No address lines: the name is built from the street number and street.
        assertEquals("12 Main Street", data.getString("name"))
        assertEquals("Springfield", data.getString("locality"))
        assertEquals("US", data.getString("isoCountryCode"))
        // The Address has no address lines, so the array is present but empty.
        assertArrayEquals(arrayOf<String>(), data.getStringArray("formattedAddressLines"))
    }

    @Test
    fun missingCoordinatesFailWithoutRetry() {
        // The result is Result.failure(), not retry(), because the same input without a longitude
        // would fail again.
        assertEquals(Result.failure(), worker(workDataOf("latitude" to 44.9)).doWork())
    }
}
