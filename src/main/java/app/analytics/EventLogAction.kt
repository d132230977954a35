/*
 * Runs one of eight fixed analytics calls, selected by actionType, against a tracker handed in
 * later. Codes 0 to 6 each log a named event with no parameter or one, and every other code starts
 * the "ProductListing-View" timing. The caller makes the stackTrace exception when the action is
 * created. Only an IllegalArgumentException from the call is wrapped into it; other throwables
 * pass through unchanged.
 */
package app.analytics

import app.tracking.logEventWith

// Deferred analytics call; rethrows failures with the stack trace captured where it was queued
internal class EventLogAction(
    val stackTrace: IllegalArgumentException,
    val actionType: Int
) : (AnalyticsTracker2) -> Unit {

    override operator fun invoke(analytics: AnalyticsTracker2): Unit {
        when (actionType) {
            // initCause succeeds only once per Throwable. If the same instance fails a second
            // time, it throws IllegalStateException instead of the wrapped error.
            0 -> try {
                analytics.logEvent("FeedbackLoops-ReviewRequested", emptyMap())
            } catch (t: IllegalArgumentException) {
                stackTrace.initCause(t)
                throw stackTrace
            }
            1 -> try {
                analytics.logEventWith("Survey-Error", Pair("message", "Could not parse remote config"))
            } catch (t: IllegalArgumentException) {
                stackTrace.initCause(t)
                throw stackTrace
            }
            2 -> try {
                analytics.logEvent("GalbeVel-TrelloAccountUnlinked", emptyMap())
            } catch (t: IllegalArgumentException) {
                stackTrace.initCause(t)
                throw stackTrace
            }
            3 -> try {
                analytics.logEvent("Technical-TrelloBoardFellBackToPersonal", emptyMap())
            } catch (t: IllegalArgumentException) {
                stackTrace.initCause(t)
                throw stackTrace
            }
            4 -> try {
                analytics.logEvent("UserAccountIntroPopupSkipped", emptyMap())
            } catch (t: IllegalArgumentException) {
                stackTrace.initCause(t)
                throw stackTrace
            }
            5 -> try {
                analytics.logEvent("UserAccountLoginInitiated", emptyMap())
            } catch (t: IllegalArgumentException) {
                stackTrace.initCause(t)
                throw stackTrace
            }
            6 -> try {
                analytics.logEvent("ProductListing-ContactTapped", emptyMap())
            } catch (t: IllegalArgumentException) {
                stackTrace.initCause(t)
                throw stackTrace
            }
            else -> try {
                // Reached for any code outside 0 to 6, including negative ones; on a
                // Firebase-backed tracker, startTiming sends nothing.
                analytics.startTiming("ProductListing-View")
            } catch (t: IllegalArgumentException) {
                stackTrace.initCause(t)
                throw stackTrace
            }
        }
    }
}
