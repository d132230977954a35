package app.analytics

/**
 * A Lucid export queued until analytics is set up; see [SharingAnalytics.logLucidSharing].
 */
internal class PendingLucidSharingEvent(
    private val error: IllegalArgumentException,
    private val boardType: String,
) : (AnalyticsTracker2) -> Unit {
    override fun invoke(tracker: AnalyticsTracker2) {
        try {
            tracker.logEvent("Sharing-Lucid-Completed", mapOf("result" to "success", "boardType" to boardType))
        } catch (e: IllegalArgumentException) {
            error.initCause(e)
            throw error
        }
    }
}
