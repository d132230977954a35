/*
 * Tracks a review-completed event with note counts and the share of notes that have text, as a
 * rounded percentage.
 */
package app.analytics

import app.tracking.trackEvent
import kotlin.math.roundToInt

internal class ResultKeyDestination(
  private val error: IllegalArgumentException,
  private val noteCount: Int,
  private val emptyNoteCount: Int,
  private val textNoteCount: Int,
  private val editedNoteCount: Int,
) : (AnalyticsTracker2) -> Unit {

  override fun invoke(tracker: AnalyticsTracker2) {
    try {
      // Zero notes gives 0 instead of dividing by zero; otherwise float math rounds the share, so
      // 2 text notes out of 3 gives 66.67 and sends 67.
      val textNotePercent = when (noteCount) {
        0 -> 0
        else -> (100f * textNoteCount / noteCount).roundToInt()
      }
      tracker.trackEvent(
        "Sharing-Lucid-Review-Completed",
        "noteCount" to noteCount,
        "emptyNoteCount" to emptyNoteCount,
        "textNoteCount" to textNoteCount,
        "textNotePercent" to textNotePercent,
        "editedNoteCount" to editedNoteCount,
      )
    } catch (e: IllegalArgumentException) {
      error.initCause(e)
      throw error
    }
  }
}
