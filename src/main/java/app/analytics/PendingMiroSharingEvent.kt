package app.analytics

/**
 * A Miro export result queued until analytics is set up; see [SharingAnalytics.logMiroSharing].
 */
internal class PendingMiroSharingEvent(
    private val error: IllegalArgumentException,
    private val result: SuccessState,
    private val teamCount: Int,
    private val boardType: String,
) : (AnalyticsTracker2) -> Unit {
    override fun invoke(tracker: AnalyticsTracker2) {
        try {
            tracker.logEvent("Sharing-Miro-Completed", mapOf(
                "result" to when (result) {
                    SuccessState.Success -> "success"
                    SuccessState.Failure -> "cancel"
                },
                "teamCount" to teamCount,
                "boardType" to boardType,
            ))
        } catch (e: IllegalArgumentException) {
            error.initCause(e)
            throw error
        }
    }
}
