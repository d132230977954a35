package app.timeout

import kotlinx.coroutines.delay
import kotlin.time.Duration

/**
 * Waits between attempts of a failed request: the base delay doubles with each attempt
 * (1, 2, 4... times base), capped at [maxDelay] when one is given.
 */
class TimeoutGate(private val baseDelay: Duration, private val maxDelay: Duration?) {

    suspend operator fun invoke(attempt: Int, error: Throwable?) {
        var wait = baseDelay * (1 shl (attempt - 1).coerceIn(0, 30))
        if (maxDelay != null && wait > maxDelay) {
            wait = maxDelay
        }
        delay(wait)
    }
}
