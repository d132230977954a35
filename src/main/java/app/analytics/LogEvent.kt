package app.analytics

/** Logs [eventId] without attributes. */
fun AnalyticsTracker2.logEvent(eventId: String) = logEvent(eventId, emptyMap())
