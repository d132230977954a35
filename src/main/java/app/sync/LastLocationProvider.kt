package app.sync

import android.content.Context
import android.location.Location
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import app.content.ErrorReporter
import app.content.LatLng
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeoutOrNull
import graphics.hasLocationPermission
import timber.log.Timber
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.nanoseconds

/**
 * Finds the device's current location.
 *
 * A cached fix that is ideal is used as is. Otherwise one fresh high accuracy update is awaited
 * until the timeout.
 */
class LastLocationProvider(val context: Context) : CaptureListener {

    override suspend fun getCurrentLocation(timeout: Long, unit: TimeUnit): LatLng? {
        // Without location permission nothing is requested and null is returned.
        if (!context.hasLocationPermission()) return null

        val client = LocationServices.getFusedLocationProviderClient(context)

        // Try the cached location first.
        val lastLoc: Location? = try {
            // A failed cache lookup is reported and treated like an empty cache, so the fresh
            // update still runs.
            client.lastLocation.await()
        } catch (e: Exception) {
            ErrorReporter.report(e)
            null
        }

        if (lastLoc != null) {
            // Only an ideal fix is returned from the cache; an acceptable one is logged but still
            // triggers a fresh update.
            val usable = if (lastLoc.isIdeal()) {
                Timber.d("Current location is ideal (accuracy %.0fm)", lastLoc.accuracy)
                lastLoc
            } else {
                if (lastLoc.isRecentAndAccurate()) {
                    Timber.d("Current location is acceptable (accuracy %.0fm)", lastLoc.accuracy)
                } else {
                    Timber.d("Current location is unacceptable (accuracy %.0fm)", lastLoc.accuracy)
                }
                null
            }
            if (usable != null) {
                return LatLng(usable.latitude, usable.longitude)
            }
        }

        // Fall back to a fresh single update when the cache was absent or not ideal.
        return requestSingleUpdate(client, timeout, unit)?.let {
            LatLng(it.latitude, it.longitude)
        }
    }

    /** Requests one fresh high accuracy update via [client], or null on timeout. */
    suspend fun requestSingleUpdate(
        client: FusedLocationProviderClient,
        timeout: Long,
        unit: TimeUnit,
    ): Location? {
        val request =
            LocationRequest.create().apply {
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                // One second interval; only the first result is used, after which the callback
                // unregisters itself.
                interval = 1000L
            }

        var location: Location? = null
        // On timeout the block is cancelled, the callback is removed through invokeOnCancellation,
        // and location stays null.
        withTimeoutOrNull(unit.toMillis(timeout)) {
            location = suspendCancellableCoroutine<Location?> { continuation ->
                val callback =
                    object : LocationCallback() {
                        override fun onLocationResult(result: LocationResult) {
                            // The isActive check prevents resuming twice when a result arrives
                            // after cancellation or failure.
                            if (continuation.isActive) continuation.resume(result.lastLocation)
                            client.removeLocationUpdates(this)
                        }
                    }
                continuation.invokeOnCancellation { client.removeLocationUpdates(callback) }
                client.requestLocationUpdates(request, callback, Looper.getMainLooper())
                    .addOnFailureListener { if (continuation.isActive) continuation.resume(null) }
            }
        }
        return location
    }

    companion object {
        // Oldest cached fix that may still be used.
        val MAX_LOCATION_AGE: Duration = 10.minutes

        // Whether a cached fix is at most [MAX_LOCATION_AGE] old and accurate to 100 m.
        fun Location.isRecentAndAccurate(): Boolean {
            // Both times come from the elapsed realtime clock, so the age is unaffected by wall
            // clock changes; for example 11 minutes is too old.
            val age = (SystemClock.elapsedRealtimeNanos() - elapsedRealtimeNanos).nanoseconds
            // Accuracy is a radius in metres; 100 or less passes.
            return age <= MAX_LOCATION_AGE && accuracy <= 100f
        }

        // Whether a cached fix is recent and accurate to 30 m.
        fun Location.isIdeal(): Boolean =
            isRecentAndAccurate() && accuracy <= 30f
    }
}
