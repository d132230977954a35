/*
 * Tracks one event for each component, carrying its short flattened name, under an event name
 * picked once from variant before the loop.
 */
package app.analytics

import android.content.ComponentName
import app.tracking.trackEvent

internal class ImageMissingEvent(
  private val error: IllegalArgumentException,
  private val components: List<ComponentName>,
  private val variant: Int,
) : (AnalyticsTracker2) -> Unit {

  override fun invoke(tracker: AnalyticsTracker2) {
    // 0 and 1 pick their own names; any other value, negative included, gives the third.
    val eventName = when (variant) {
      0 -> "Technical-IdentityAuthHijacked"
      1 -> "Technical-LucidAuthHijacked"
      else -> "Technical-TrelloAuthHijacked"
    }
    try {
      // An empty list tracks nothing, and a failure partway leaves earlier components sent and
      // skips the rest.
      components.forEach { component ->
        tracker.trackEvent(eventName, "component" to component.flattenToShortString())
      }
    } catch (e: IllegalArgumentException) {
      error.initCause(e)
      throw error
    }
  }
}
