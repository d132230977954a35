package utils

import androidx.exifinterface.media.ExifInterface
import app.trello.export2.TrelloApiException
import com.quaranix.postit.feature.trello.api.TrelloApi
import kotlin.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** The EXIF orientation that turns a picture by [degrees] (a multiple of 90) clockwise. */
fun toExifOrientation(degrees: Int): Int = when (degrees) {
    90 -> ExifInterface.ORIENTATION_ROTATE_90
    180 -> ExifInterface.ORIENTATION_ROTATE_180
    270 -> ExifInterface.ORIENTATION_ROTATE_270
    else -> ExifInterface.ORIENTATION_NORMAL
}

/**
 * Runs [block] holding [gate], so the calls that share it run one at a time. A call answered with
 * a request limit is tried again after [timeout], up to [attempts] tries in all; the last error
 * and every other error reach the caller.
 */
suspend fun <T> retryWithTimeout(attempts: Int, timeout: Duration, gate: Mutex, block: suspend () -> T): T {
    var attempt = 1
    while (true) {
        try {
            return gate.withLock { block() }
        } catch (e: TrelloApiException) {
            if (attempt >= attempts || e.error !is TrelloApi.Result.ApiError.RequestLimitExceeded) throw e
        }
        attempt++
        delay(timeout)
    }
}
