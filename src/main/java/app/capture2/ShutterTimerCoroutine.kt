package app.capture2

import androidx.compose.ui.input.pointer.PointerEventTimeoutCancellationException
import app.board3.FlowOperator
import app.capture.CoroutineTask
import app.callbacks.CapturePreviewCoroutine
import com.quaranix.postit.feature.capture.CaptureFragment
import com.quaranix.postit.feature.miro.api.MiroRequestThrottle
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * kind selects the behaviour, and target must be of the type that branch casts to. Otherwise a
 * ClassCastException is thrown.
 */
internal class ShutterTimerCoroutine(
    private val kind: Int,
    private val timeoutMs: Long,
    private val target: Any
) {
    suspend fun runTimer() {
        when (kind) {
            0 -> {
                val fragment: CaptureFragment = target as CaptureFragment
                try {
                    val cameraView = fragment.binding.cameraView
                    val preview = cameraView.preview
                    // Follows the preview's own flow when a preview exists. Otherwise it follows
                    // the camera view.
                    val flow = when {
                        preview != null -> FlowOperator(CoroutineTask(24, preview, null))
                        else -> FlowOperator(CapturePreviewCoroutine(25, cameraView, null))
                    }
                    // In this branch timeoutMs is passed as the start time for the collector's
                    // elapsed-time log.
                    flow.collect(
                        CaptureStateCollector(
                            fragment,
                            timeoutMs
                        )
                    )
                } finally {
                    // Runs on normal end, failure and cancellation alike, so isCapturing is always
                    // cleared.
                    fragment.isCapturing = false
                }
            }

            1 -> {
                val requestThrottle: MiroRequestThrottle = target as MiroRequestThrottle
                Timber.d(
                    "Scheduling %s reset %s from now",
                    if (requestThrottle.paused) "accurate" else "non accurate",
                    timeoutMs.milliseconds
                )
                // After the wait, the backoff is restored to its initial value, the throttle is
                // unpaused and the rate limiter is signalled.
                delay(timeoutMs)
                val logger = Timber.Forest
                val credits = requestThrottle.initialBackoffMillis
                logger.d("Credits are reset to %d", credits)
                requestThrottle.maxBackoffMillis = requestThrottle.initialBackoffMillis
                requestThrottle.paused = false
                requestThrottle.rateLimiter.d(Unit)
            }

            2 -> {
                (target as h2.l_2).o.b(timeoutMs)
            }

            else -> {
                val timeToSafelyReachDestinationMs = timeoutMs
                // The two delays add up to timeoutMs. For example, 500 waits 499 and then 1.
                delay(timeToSafelyReachDestinationMs - 1)
                delay(1L)
                val handler = target as j1.u_2
                // Nothing is resumed when q is null.
                handler.q?.resumeWith(Result.failure(PointerEventTimeoutCancellationException(timeoutMs)))
            }
        }
    }
}
