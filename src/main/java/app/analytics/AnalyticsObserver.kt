package app.analytics

/**
 * Sees every event, screen and timing that the tracker logs, as a line and its attributes (used by
 * the debug event log).
 */
fun interface AnalyticsObserver {
    fun log(message: String, params: Map<String, Any?>)
}
