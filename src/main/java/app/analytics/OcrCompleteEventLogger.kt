/*
 * Tracks OCR completion with the note counts, a derived count of notes without text, and whether
 * OCR was retried.
 */
package app.analytics

import app.ui.util.BooleanStrings.Companion.booleanToYesNo as booleanString
import app.tracking.trackEvent

internal class OcrCompleteEventLogger(
  private val error: IllegalArgumentException,
  private val noteCount: Int,
  private val notesWithText: Int,
  private val retryOcr: Boolean,
) : (AnalyticsTracker2) -> Unit {

  override fun invoke(tracker: AnalyticsTracker2) {
    try {
      // notesWithoutText is noteCount minus notesWithText, so 10 and 7 send 3, and a notesWithText
      // larger than noteCount gives a negative value.
      tracker.trackEvent(
        "OCR-Complete",
        "noteCount" to noteCount,
        "notesWithText" to notesWithText,
        "notesWithoutText" to (noteCount - notesWithText),
        "retryOcr" to retryOcr.booleanString(),
      )
    } catch (e: IllegalArgumentException) {
      error.initCause(e)
      throw error
    }
  }
}
