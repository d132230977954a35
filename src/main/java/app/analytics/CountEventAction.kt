package app.analytics

import app.tracking.trackEvent

// Logs an analytics event carrying the captured count; the sharing variant also
// starts timing the sharing completion.
internal class CountEventAction(
    private val failure: IllegalArgumentException,
    private val count: Int,
    private val variant: Int,
) : Function1<AnalyticsTracker2, Unit> {
    override fun invoke(tracker: AnalyticsTracker2) {
        when (variant) {
            // The method parameter is the constant multi-select; only the count varies.
            0 -> try { tracker.trackEvent("Library-DuplicateBoard", "boardCount" to count, "method" to "multi-select") } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            else -> try { tracker.trackEvent("Sharing-ShareBoardSelected", "count" to count); tracker.startTiming("Sharing-Completed") } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
        }
    }
}
