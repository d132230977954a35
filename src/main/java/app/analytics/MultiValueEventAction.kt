package app.analytics

import app.telemetry.Logger2
import app.tracking.trackEvent
import java.io.Serializable

// Variants 0 and 1 log an analytics event with two captured values; any other variant
// forwards the captured values to a logger, where [failure] holds a plain string.
internal class MultiValueEventAction : Function1<Any?, Unit> {
    /**
     * Variants 0 and 1 need an AnalyticsTracker receiver and an IllegalArgumentException failure;
     * variant 2 needs a Logger2 and string fields, otherwise the casts throw ClassCastException.
     */
    private val variant: Int
    private val failure: Serializable
    private val payload: Serializable
    private val count: Int

    constructor(failure: IllegalArgumentException, payload: Serializable, count: Int, variant: Int) {
        this.variant = variant
        this.failure = failure
        this.payload = payload
        this.count = count
    }

    /**
     * This constructor always sets variant 2, so the logger branch runs; any other variant passed
     * to the first constructor also lands there and fails its String cast.
     */
    constructor(failure: String, count: Int, payload: String) {
        variant = 2
        this.count = count
        this.failure = failure
        this.payload = payload
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(receiver: Any?) {
        when (variant) {
            0 -> {
                val tracker = receiver as AnalyticsTracker2
                val failure = failure as IllegalArgumentException
                // Variant 0 expects payload to be a LinkedHashMap; the count is added under the
                // all key, replacing an existing all entry, and the sum is a new map, leaving
                // payload unchanged.
                try { tracker.logEvent("WidgetConfiguration", (payload as LinkedHashMap<String, Any>) + ("all" to count)) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            }
            1 -> {
                val tracker = receiver as AnalyticsTracker2
                val failure = failure as IllegalArgumentException
                try { tracker.trackEvent("Sharing-FormatPicked", "format" to (payload as String), "count" to count) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            }
            else -> {
                val logger = receiver as Logger2
                val failure = failure as String
                val payload = payload as String
                // The logger branch has no try block, so its exceptions propagate unwrapped.
                logger.log(failure, count, payload)
            }
        }
    }
}
