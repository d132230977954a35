package app.noteeditor

import android.text.Editable

/** One edit of the list markers in a note's text, applied once the text change has happened. */
abstract class EditFilter {
    /** Applies the edit to [editable]; true when the keyboard's input should be restarted. */
    abstract fun apply(editable: Editable): Boolean
}
