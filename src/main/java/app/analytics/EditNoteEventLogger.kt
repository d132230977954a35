/*
 * Sends one note-editor edit event with six properties, each flag turned into a string by
 * booleanToYesNo. A caller builds the instance with the flags and a prepared exception, then
 * invokes it with the tracker.
 */
package app.analytics

import app.ui.util.BooleanStrings.Companion.booleanToYesNo as booleanString
import app.tracking.trackEvent

internal class EditNoteEventLogger(
  private val error: IllegalArgumentException,
  private val didResize: Boolean,
  private val didAddText: Boolean,
  private val didDraw: Boolean,
  private val didEditText: Boolean,
  private val didRotate: Boolean,
  private val didChangeColor: Boolean,
) : (AnalyticsTracker2) -> Unit {

  override fun invoke(tracker: AnalyticsTracker2) {
    try {
      tracker.trackEvent(
        "NoteEditor-EditNote",
        "didResize" to didResize.booleanString(),
        "didAddText" to didAddText.booleanString(),
        "didDraw" to didDraw.booleanString(),
        "didEditText" to didEditText.booleanString(),
        "didRotate" to didRotate.booleanString(),
        "didChangeColor" to didChangeColor.booleanString(),
      )
    } catch (e: IllegalArgumentException) {
      // initCause works only while error has no cause, so a second failing call on the same
      // instance throws IllegalStateException instead of error.
      error.initCause(e)
      throw error
    }
  }
}
