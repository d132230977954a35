/*
 * Logs a sharing-completed event through logEvent with a prebuilt property map rather than through
 * trackEvent.
 */
package app.analytics

internal class RecordMapper(
  private val error: IllegalArgumentException,
  private val editMode: SuccessState,
  private val teamCount: Int,
  private val boardType: String,
) : (AnalyticsTracker2) -> Unit {

  override fun invoke(tracker: AnalyticsTracker2) {
    try {
      // The capacity of 3 matches the three keys put below.
      val properties = buildMap<String, Any>(3) {
        put(
          "result",
          when (editMode) {
            SuccessState.Success -> "success"
            SuccessState.Failure -> "cancel"
          }
        )
        put("teamCount", teamCount)
        put("boardType", boardType)
      }
      tracker.logEvent("Sharing-Miro-Completed", properties)
    } catch (e: IllegalArgumentException) {
      error.initCause(e)
      throw error
    }
  }
}
