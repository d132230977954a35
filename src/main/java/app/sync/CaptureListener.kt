package app.sync

import app.content.LatLng
import java.util.concurrent.TimeUnit

/**
 * Gives the device's current location for a capture, waiting at most the timeout; null when none
 * is known or permission is missing.
 */
interface CaptureListener {
    suspend fun getCurrentLocation(timeout: Long, unit: TimeUnit): LatLng?
}
