package app.noteeditor

import android.text.Editable

/** Puts the replacement text between [start] and [end] unless that range already holds it. */
internal class TextReplaceFilter(
    val replacement: MarkerFormat,
    val start: Int,
    val end: Int,
) : EditFilter() {
    override fun apply(editable: Editable): Boolean {
        val currentRun = editable.subSequence(start, end).toString()
        val replacement = replacement.toString()
        // Compared as plain strings; an equal run leaves the Editable untouched. Always returns
        // false.
        if (currentRun != replacement) editable.replace(start, end, replacement)
        return false
    }
}
