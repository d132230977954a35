// Kinds 1-3 of ShutterTimerCoroutine: other lambdas compiled under this class (Miro's request
// throttle reset, which MiroRequestThrottle does itself in the build, and pointer-input timeouts).
package app.capture2

import androidx.compose.ui.input.pointer.PointerEventTimeoutCancellationException
import com.quaranix.postit.feature.miro.api.MiroRequestThrottle
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import timber.log.Timber

internal suspend fun shutterTimerRest(kind: Int, timeoutMs: Long, target: Any) {
        when (kind) {
            1 -> {
                val requestThrottle: MiroRequestThrottle = target as MiroRequestThrottle
                Timber.d(
                    "Scheduling %s reset %s from now",
                    if (requestThrottle.resetScheduled) "accurate" else "non accurate",
                    timeoutMs.milliseconds
                )
                // After the wait, the credits are restored to the limit, the scheduled reset is
                // cleared and the requests waiting for it are signalled.
                delay(timeoutMs)
                requestThrottle.resetCredits()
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
