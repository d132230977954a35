/*
 * Packs four unrelated suspending tasks into one callable object: watching capture frames for
 * notes that are too small, sending a request under a credit budget kept in sync with rate-limit
 * headers, racing failure handling against recovery, and forwarding one flow's values into a
 * shared channel. Each constructor stores its arguments in the generic owner, extra, index and
 * target fields and fixes label. invoke then dispatches on label to the matching private method,
 * which casts those fields back to the types its constructor stored.
 */
package app.capture2

import app.content.ErrorReporter
import app.logging.Logger
import app.network2.awaitResult
import app.result.FailureResult
import app.result.HttpErrorResponse
import app.result.ResponseResult
import app.result.SuccessResponse
import app.retry.RetryCoordinator
import app.support.AppUtils
import com.quaranix.postit.feature.capture.CaptureFragment
import com.quaranix.postit.feature.miro.api.MiroRequestThrottle
import com.quaranix.postit.feature.miro.api.RequestCost
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.min
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import retrofit2.Call

/**
 * Holds the captured state of one of several coroutine bodies; [label] selects which body [invoke] runs.
 */
class RateLimitRetryCoroutine {
    /**
     * Fixed per constructor: 0 for capture watching, 1 for the throttled request, 2 for the
     * recovery race, 3 for flow collection, which invoke reaches through its else branch.
     */
    private val label: Int
    private val target: Any?
    private var owner: Any? = null
    /**
     * Like owner and index, holds a per-label argument and keeps its default when a constructor
     * does not set it, as in labels 0 and 2.
     */
    private var extra: Any? = null
    private var index: Int = 0

    constructor(viewState: CaptureViewState) {
        label = 0
        target = viewState
    }

    constructor(throttle: MiroRequestThrottle, cost: RequestCost, call: () -> Call<*>) {
        label = 1
        owner = throttle
        extra = cost
        target = call
    }

    constructor(coordinator: RetryCoordinator, attempt: Int, error: Throwable) {
        label = 2
        owner = coordinator
        index = attempt
        target = error
    }

    constructor(flows: Array<Flow<*>>, index: Int, remaining: AtomicInteger, channel: SendChannel<IndexedValue<Any?>>) {
        label = 3
        owner = flows
        this.index = index
        extra = remaining
        target = channel
    }

    /**
     * Expects the actor's channel to deliver CaptureRestoreHandler frames; loops until the channel
     * is closed or the coroutine is cancelled, and tells the fragment only when the too-small
     * state flips.
     */
    private suspend fun watchCapture(scope: ActorScope<*>): Any? {
        val viewState = target as CaptureViewState
        var currentlyCaptureRestricted = false
        // Discard the first frame, then wait 300 ms before evaluating frames
        scope.channel.receive()
        delay(300)
        for (frame in scope.channel) {
            val frameData = frame as CaptureRestoreHandler
            scope.ensureActive()
            val width = viewState.width
            if (width != 0 && viewState.height != 0) {
                // Frames with no notes leave both the remembered state and the fragment untouched.
                if (frameData.numberOfNotes > 0) {
                    // Scales the average note area by the frame size and compares it with the
                    // fixed limit. Example: a 1000 by 1000 frame with averageNoteArea 0.01 gives
                    // 10000, below 18225, so notes are flagged as too small.
                    val restricted = width * viewState.height * frameData.averageNoteArea < 18225.0f
                    if (restricted != currentlyCaptureRestricted) {
                        (viewState.fragment as CaptureFragment).setNotesTooSmall(restricted)
                    }
                    currentlyCaptureRestricted = restricted
                }
                // The pause follows only frames with a known size, so frames arriving before the
                // size is set are skipped without waiting.
                delay(500)
            } else {
                Logger.debug("No picture size set, skipping frame")
            }
        }
        return Unit
    }

    private suspend fun executeThrottled(): Any? {
        val throttle = owner as MiroRequestThrottle
        // Credits consumed by a request of the given kind
        val cost = when ((extra as RequestCost).ordinal) {
            0 -> 0
            1 -> 50
            2 -> 100
            3 -> 500
            4 -> 2000
            else -> throw NoWhenBranchMatchedException()
        }
        // Re-reads the balance after each resetSignal emission until it covers the cost, then
        // deducts the cost before the request runs. Example: with 120 credits, a cost of 500
        // suspends until a reset raises the balance to at least 500.
        var credits = throttle.credits
        while (cost.toLong() > credits) {
            Logger.debug("No more credits remaining (has %d, needs %d), waiting for a reset", credits, cost)
            throttle.resetSignal.first()
            credits = throttle.credits
        }
        throttle.credits = credits - cost
        @Suppress("UNCHECKED_CAST")
        val call = (target as () -> Call<*>).invoke()
        val result: ResponseResult = call.awaitResult()

        // Headers come from both success and HTTP error responses, so rate-limit data is applied
        // even when the server rejects a request; a transport failure supplies none.
        val headers: Map<String, List<String>> = when (result) {
            is SuccessResponse -> result.headers
            is HttpErrorResponse -> result.headers
            is FailureResult -> emptyMap()
        }
        AppUtils.checkState()
        val reset = headers["X-RateLimit-Reset"]?.firstOrNull()?.toLongOrNull()
        val remaining = headers["X-RateLimit-Remaining"]?.firstOrNull()?.toLongOrNull()
        val limit = headers["X-RateLimit-Limit"]?.firstOrNull()?.toLongOrNull()
        if (limit != null) {
            throttle.limit = limit
        }
        if (remaining != null) {
            // The server's count can only lower the local balance: local 300 with remaining 150
            // gives 150, while remaining 900 keeps 300.
            throttle.credits = min(remaining, throttle.credits)
        }
        // Once a reset time from the server is scheduled, later responses leave it alone; with no
        // reset header a one-minute reset is scheduled only when none is still running.
        if (!throttle.resetScheduled) {
            val job = throttle.resetJob
            // A new reset is set up when there is no reset job, the last one has finished, or the
            // response carries a reset time, which then replaces a running default reset.
            if (job == null || !job.isActive || reset != null) {
                throttle.resetScheduled = reset != null
                // Time until the credits are reset, at most one minute
                val resetDelay: Duration = if (reset == null) {
                    1.minutes
                } else {
                    val date = headers["Date"]?.firstOrNull()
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
                            // Without a parseable Date header, the device clock supplies the
                            // current second.
                            System.currentTimeMillis() / 1000
                        }
                    } else {
                        System.currentTimeMillis() / 1000
                    }
                    // Example: reset 1000 with a Date at second 970 gives 30 s, and reset 1200 is
                    // capped at 60 s; a reset already past gives a negative duration, for which
                    // delay returns at once.
                    minOf((reset - epochSecond).seconds, 1.minutes)
                }
                val newJob = throttle.scope.launch {
                    delay(resetDelay)
                    throttle.resetCredits()
                }
                if (newJob != throttle.resetJob) {
                    // Cancels the earlier pending reset, so only the newest delay restores
                    // credits.
                    throttle.resetJob?.cancel()
                }
                throttle.resetJob = newJob
            }
        }
        return result
    }

    /**
     * Whichever of handleFailure or awaitRecovery finishes first resumes the select and ends this
     * task; the other async is not cancelled by select and keeps running in scope.
     */
    private suspend fun raceRecovery(scope: CoroutineScope): Any? {
        val coordinator = owner as RetryCoordinator
        val attempt = index
        val error = target as Throwable
        select<Unit> {
            scope.async { coordinator.handleFailure(attempt, error) }.onAwait { }
            scope.async { coordinator.awaitRecovery() }.onAwait { }
        }
        return Unit
    }

    private suspend fun collectAt(): Any? {
        val remaining = extra as AtomicInteger
        @Suppress("UNCHECKED_CAST")
        val channel = target as SendChannel<IndexedValue<Any?>>
        try {
            // Tags each value with this flow's index so the receiver can tell which flow sent it.
            @Suppress("UNCHECKED_CAST")
            (owner as Array<Flow<Any?>>)[index].collect { value -> channel.send(IndexedValue(index, value)) }
        } finally {
            // Each collector decrements the shared counter in finally, on normal end, failure or
            // cancellation, so the last one closes the channel. Example: with three flows the
            // counter goes 3, 2, 1, 0, and the third finisher closes it.
            if (remaining.decrementAndGet() == 0) {
                channel.close()
            }
        }
        return Unit
    }

    /**
     * The scope must be an ActorScope for label 0, since watchCapture reads frames from its
     * channel; labels 1 and 3 ignore the scope.
     */
    suspend operator fun invoke(scope: CoroutineScope): Any? {
        return when (label) {
            0 -> watchCapture(scope as ActorScope<*>)
            1 -> executeThrottled()
            2 -> raceRecovery(scope)
            else -> collectAt()
        }
    }
}
