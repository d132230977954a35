/*
 * Tracks the note editor's completion, sending edit and cancelled as 1 or 0.
 */
package app.analytics

import app.tracking.trackEvent

internal class NoteEditorCompletedEventLogger(
  private val error: IllegalArgumentException,
  private val edit: Boolean,
  private val cancelled: Boolean,
  private val notesAddedCount: Int,
) : (AnalyticsTracker2) -> Unit {

  override fun invoke(tracker: AnalyticsTracker2) {
    try {
      // notesAddedCount is sent as null when edit is true, so for example edit=false with 3 notes
      // sends 3, while edit=true sends null.
      tracker.trackEvent(
        "NoteEditor-Completed",
        "edit" to (if (edit) 1 else 0),
        "cancelled" to (if (cancelled) 1 else 0),
        "notesAddedCount" to (if (edit) null else notesAddedCount),
      )
    } catch (e: IllegalArgumentException) {
      error.initCause(e)
      throw error
    }
  }
}
