/*
 * Sends one of two events built from first and second. Variant 0 selects the account-deletion
 * event, and every other value selects the retailer-tap event.
 */
package app.analytics

import app.tracking.trackEvent

// Logs an analytics event with two captured string parameters; [variant] selects the event.
internal class StringPairEventAction(
    private val failure: IllegalArgumentException,
    private val first: String,
    private val second: String?,
    private val variant: Int,
) : Function1<AnalyticsTracker2, Unit> {
    override fun invoke(tracker: AnalyticsTracker2) {
        when (variant) {
            // A null second is sent here as an empty comment, whereas the retailer branch forwards
            // it as null.
            0 -> try { tracker.trackEvent("DeleteAccountSuccess", "feedbackReason" to first, "additionalComments" to (second ?: "")) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            else -> try { tracker.trackEvent("ProductListing-RetailerTapped", "product" to first, "retailerId" to second) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
        }
    }
}
