/*
 * Tracks one linking-complete event whose name depends on variant, with the auth result and export
 * state turned into strings by BooleanStrings helpers.
 */
package app.analytics

import app.ui.util.BooleanStrings
import app.tracking.trackEvent

internal class InvalidImageEvent(
  private val error: IllegalArgumentException,
  private val result: AuthResult,
  private val view: ExportState,
  private val variant: Int,
) : (AnalyticsTracker2) -> Unit {

  override fun invoke(tracker: AnalyticsTracker2) {
    // Every value other than 0 and 1 falls to the last name.
    val eventName = when (variant) {
      0 -> "GalbeVel-LucidLinkingComplete"
      1 -> "GalbeVel-MiroLinkingComplete"
      else -> "GalbeVel-TrelloLinkingComplete"
    }
    try {
      tracker.trackEvent(
        eventName,
        "result" to BooleanStrings.resultToString(result),
        "view" to BooleanStrings.targetToString(view),
      )
    } catch (e: IllegalArgumentException) {
      // The tracker's exception becomes the cause of the prepared error, which is what callers
      // see.
      error.initCause(e)
      throw error
    }
  }
}
