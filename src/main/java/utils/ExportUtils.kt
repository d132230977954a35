package utils

import androidx.exifinterface.media.ExifInterface
import kotlin.time.Duration
import kotlinx.coroutines.delay

/** The EXIF orientation that turns a picture by [degrees] (a multiple of 90) clockwise. */
fun toExifOrientation(degrees: Int): Int = when (degrees) {
    90 -> ExifInterface.ORIENTATION_ROTATE_90
    180 -> ExifInterface.ORIENTATION_ROTATE_180
    270 -> ExifInterface.ORIENTATION_ROTATE_270
    else -> ExifInterface.ORIENTATION_NORMAL
}

/**
 * Runs [block]; a call that fails with an error that [gate] (given the attempt's number and the error)
 * says to retry is tried again after [timeout], up to [attempts] tries in all; the last error and
 * every other error reach the caller.
 */
suspend fun <T> retryWithTimeout(attempts: Int, timeout: Duration, gate: (Int, Throwable) -> Boolean, block: suspend () -> T): T {
    var attempt = 1
    while (true) {
        try {
            return block()
        } catch (e: Exception) {
            if (attempt >= attempts || !gate(attempt, e)) throw e
        }
        attempt++
        delay(timeout)
    }
}
