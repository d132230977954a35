package app.noteeditor

import android.graphics.Color

/**
 * A drawing tool of the note editor: a pen colour, or the eraser, which draws no colour.
 */
abstract class AbsNoteColor : SizedParcelable() {
    open val color: Int
        get() = Color.TRANSPARENT

    override fun getSize(): Int = color
}
