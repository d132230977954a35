package app.analytics

/**
 * An event with its [attributes], as given to [AnalyticsTracker.trackEvent].
 */
class AnalyticsEvent(val name: String, val attributes: Map<String, Any?> = emptyMap()) {
    /** An event needs a name; it is checked where the event is tracked. */
    fun validate() {
        require(name.isNotBlank()) { "Analytics event without a name" }
    }
}
