package com.quaranix.postit.feature.miro.api

import app.content.ErrorReporter
import app.network2.awaitResult
import app.result.FailureResult
import app.result.HttpErrorResponse
import app.result.ResponseResult
import app.result.SuccessResponse
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.time.temporal.TemporalQuery
import kotlin.math.min
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import retrofit2.Call
import timber.log.Timber

class MiroRequestThrottle(
    internal val scope: CoroutineScope
) {

    /**
     * Built once per throttle, so every request routed through this instance shares the same
     * limiter.
     */
    internal val resetSignal = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    internal val instantQuery = TemporalQuery { Instant.from(it) }
    internal var resetJob: Job? = null
    internal var resetScheduled = false
    /**
     * Both bounds start equal, so backoff stays at a fixed 10000 ms unless one of them is changed.
     */
    internal var limit = 10000L
    internal var credits = 10000L

    /**
     * Takes the credits before the call and then corrects them from the rate-limit headers, so
     * concurrent requests see the reduced balance. (The same body as label 1 of
     * app.capture2.RateLimitRetryCoroutine, which does not compile yet.)
     */
    suspend fun execute(requestCost: RequestCost, call: () -> Call<*>): ResponseResult {
        val throttle = this
        // Credits consumed by a request of the given kind
        val cost = when (requestCost.ordinal) {
            0 -> 0
            1 -> 50
            2 -> 100
            3 -> 500
            4 -> 2000
            else -> throw NoWhenBranchMatchedException()
        }
        var credits = throttle.credits
        // Loops because a reset may leave fewer credits than this request needs, for example when
        // it costs 2000.
        while (cost.toLong() > credits) {
            Timber.d("No more credits remaining (has %d, needs %d), waiting for a reset", credits, cost)
            throttle.resetSignal.first()
            credits = throttle.credits
        }
        throttle.credits = credits - cost
        val result: ResponseResult = call().awaitResult()

        val headers: Map<String, List<String>> = when (result) {
            is SuccessResponse -> result.headers
            is HttpErrorResponse -> result.headers
            is FailureResult -> emptyMap()
        }
        val reset = headers["X-RateLimit-Reset"]?.firstOrNull()?.toLongOrNull()
        val remaining = headers["X-RateLimit-Remaining"]?.firstOrNull()?.toLongOrNull()
        val limit = headers["X-RateLimit-Limit"]?.firstOrNull()?.toLongOrNull()
        if (limit != null) {
            throttle.limit = limit
        }
        if (remaining != null) {
            // Only ever lowers the local count, so a stale header cannot grant more credits than
            // were already taken.
            throttle.credits = min(remaining, throttle.credits)
        }
        // Once a reset time from the server is scheduled, later responses leave it alone; with no
        // reset header a one-minute reset is scheduled only when none is still running.
        if (!throttle.resetScheduled) {
            val job = throttle.resetJob
            if (job == null || !job.isActive || reset != null) {
                throttle.resetScheduled = reset != null
                // Time until the credits are reset, at most one minute
                val resetDelay: Duration = if (reset == null) {
                    1.minutes
                } else {
                    val date = headers["Date"]?.firstOrNull()
                    // Measures from the server's Date header when it parses, so clock skew on the
                    // device does not shift the reset; otherwise device time is used.
                    val epochSecond = if (date != null) {
                        val instant: Instant? = try {
                            DateTimeFormatter.RFC_1123_DATE_TIME.parse(date, throttle.instantQuery)
                        } catch (e: DateTimeParseException) {
                            ErrorReporter.report(e, "Could not parse date %s", date)
                            null
                        }
                        if (instant != null) {
                            throttle.resetScheduled = true
                            instant.epochSecond
                        } else {
                            System.currentTimeMillis() / 1000
                        }
                    } else {
                        System.currentTimeMillis() / 1000
                    }
                    // Caps the wait at one minute; a reset already past gives a negative duration,
                    // which delay treats as no wait.
                    minOf((reset - epochSecond).seconds, 1.minutes)
                }
                val newJob = throttle.scope.launch {
                    delay(resetDelay)
                    throttle.resetCredits()
                }
                // Cancels the previous reset job so only one pending reset refreshes the credits.
                if (newJob != throttle.resetJob) {
                    throttle.resetJob?.cancel()
                }
                throttle.resetJob = newJob
            }
        }
        return result
    }

    /**
     * Gives back the full limit, clears the scheduled reset and wakes the requests waiting for it.
     */
    internal fun resetCredits() {
        Timber.d("Credits are reset to %d", limit)
        credits = limit
        resetScheduled = false
        resetSignal.tryEmit(Unit)
    }
}
