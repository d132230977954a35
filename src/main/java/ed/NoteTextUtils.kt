package ed

import app.content.ContentScaleMode
import app.drawing.NoteTextSnapshot
import app.geo.SizeClass

object NoteTextUtils {
    /**
     * How much content laid out on [from] grows when the note becomes [to]: CENTER keeps it at its
     * size, FIT scales it to fit the new note whole.
     */
    @JvmStatic
    fun scaleFactor(mode: ContentScaleMode, from: SizeClass, to: SizeClass): Float =
        when (mode) {
            ContentScaleMode.CENTER -> 1f
            ContentScaleMode.FIT -> minOf(to.size.width / from.size.width, to.size.height / from.size.height)
        }

    /**
     * Whether [next] may overwrite [current] in the top state instead of becoming a state of its
     * own: only when nothing the user set (text, colour, typeface, alignment, place, turn) changed.
     */
    @JvmStatic
    fun canReplace(current: NoteTextSnapshot?, next: NoteTextSnapshot?): Boolean =
        current != null && next != null &&
            current.copy(textSize = next.textSize, automaticTextSize = next.automaticTextSize, width = next.width, height = next.height) == next
}
