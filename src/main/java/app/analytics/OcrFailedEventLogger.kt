/*
 * Tracks an OCR failure with the note count, status code and message.
 */
package app.analytics

import app.tracking.trackEvent

internal class OcrFailedEventLogger(
  private val error: IllegalArgumentException,
  private val noteCount: Int,
  private val statusCode: Int,
  private val errorMessage: String?,
) : (AnalyticsTracker2) -> Unit {

  override fun invoke(tracker: AnalyticsTracker2) {
    try {
      // A null message is sent as "unknown"; this local shadows the property.
      val errorMessage = errorMessage ?: "unknown"
      tracker.trackEvent(
        "OCR-Failed",
        "noteCount" to noteCount,
        "statusCode" to statusCode,
        "errorCode" to -1,
        "errorMessage" to errorMessage,
      )
    } catch (e: IllegalArgumentException) {
      error.initCause(e)
      throw error
    }
  }
}
