/*
 * Sends the title-note attach event for variant 0 and the replace event for any other value, both
 * with the same text parameter.
 */
package app.analytics

import app.ui.util.BooleanStrings
import app.tracking.trackEvent

// Logs a title-note attach or replace event with the text derived from the captured value.
internal class TitleNoteTextEventAction(
    private val failure: IllegalArgumentException,
    private val text: CaptureSource,
    private val variant: Int,
) : Function1<AnalyticsTracker2, Unit> {
    override fun invoke(tracker: AnalyticsTracker2) {
        when (variant) {
            // The text string comes from BooleanStrings.sourceToString, applied to the captured
            // CaptureSource at call time rather than at construction.
            0 -> try { tracker.trackEvent("TitleNote-Attach", "text" to BooleanStrings.sourceToString(text)) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            else -> try { tracker.trackEvent("TitleNote-Replace", "text" to BooleanStrings.sourceToString(text)) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
        }
    }
}
