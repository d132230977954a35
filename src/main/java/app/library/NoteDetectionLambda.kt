/*
 * Runs native note detection on a captured image's pointer and returns the result paired with how
 * long it took. Kind 0 returns the TimedValue from measureTimedValue. Any other kind returns a
 * ResultWithDuration timed with elapsed-realtime nanoseconds. The two kinds return different
 * types, so invoke is typed Any and callers must know which kind they built.
 */
package app.library

import android.os.SystemClock
import app.capture4.ResultWithDuration
import com.quaranix.postit.capture.CaptureImage
import com.quaranix.postit.capture.NoteDetectionResult
import kotlin.time.DurationUnit
import kotlin.time.measureTimedValue
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope

class NoteDetectionLambda(
    private val image: CaptureImage,
    private val kind: Int
) : suspend (CoroutineScope) -> Any {
    override suspend fun invoke(scope: CoroutineScope): Any {
        when (kind) {
            0 -> {
                return measureTimedValue {
                    NoteDetectionResult(NoteDetectionResult.runNoteDetection(image.nativePtr))
                }
            }

            else -> {
                // elapsedRealtimeNanos is a monotonic clock, so the measured span is not affected
                // by wall-clock changes.
                val start = SystemClock.elapsedRealtimeNanos()
                val result = NoteDetectionResult(NoteDetectionResult.runNoteDetection(image.nativePtr))
                return ResultWithDuration(
                    result,
                    (SystemClock.elapsedRealtimeNanos() - start).toDuration(DurationUnit.NANOSECONDS)
                )
            }
        }
    }
}
