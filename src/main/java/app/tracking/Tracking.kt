package app.tracking

import app.analytics.AnalyticsTracker2

/** Logs [eventId] with the given attribute pairs; null values are dropped when the event is sent. */
fun AnalyticsTracker2.trackEvent(eventId: String, vararg params: Pair<String, Any?>) =
    logEvent(eventId, mapOf(*params))

/** Same as [trackEvent], under the name that the tracker's own calls use. */
fun AnalyticsTracker2.logEventWith(eventId: String, vararg params: Pair<String, Any?>) =
    trackEvent(eventId, *params)

/** Ends the timed event [eventId] (started with startTiming) with the given attribute pairs. */
fun AnalyticsTracker2.recordEventWith(eventId: String, vararg params: Pair<String, Any?>) =
    endEvent(eventId, mapOf(*params))
