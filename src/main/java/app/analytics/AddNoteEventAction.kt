/*
 * Sends one add-note event to the tracker when invoked, using only values captured at
 * construction. The isDefaultColor flag is worked out at call time by comparing noteColor with
 * defaultColor through equals, so a matching color yields true.
 */
package app.analytics

import app.content.NoteColor
import app.ui.util.BooleanStrings
import app.ui.util.BooleanStrings.Companion.booleanToYesNo as toEventString
import app.geo.SizeClass
import app.tracking.trackEvent

// Logs the note editor's add-note event with the note's color, size class and content flags.
internal class AddNoteEventAction(
    private val failure: IllegalArgumentException,
    private val noteColor: NoteColor,
    private val defaultColor: NoteColor,
    private val sizeClass: SizeClass,
    private val hasText: Boolean,
    private val hasDrawing: Boolean,
) : Function1<AnalyticsTracker2, Unit> {
    override fun invoke(tracker: AnalyticsTracker2) {
        try {
            tracker.trackEvent(
                "NoteEditor-AddNote",
                "noteColor" to BooleanStrings.colorName(noteColor),
                "isDefaultColor" to (noteColor == defaultColor).toEventString(),
                "sizeClass" to sizeClass.label,
                "hasText" to hasText.toEventString(),
                "hasDrawing" to hasDrawing.toEventString(),
            )
        } catch (cause: IllegalArgumentException) {
            // The tracker's exception becomes the cause of the pre-built failure, which is thrown
            // in its place. Throwable.initCause accepts a cause only once per exception.
            failure.initCause(cause)
            throw failure
        }
    }
}
