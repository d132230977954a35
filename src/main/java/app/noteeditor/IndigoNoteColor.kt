/*
 * Parcelable singleton note color whose getter returns one fixed integer.
 */
package app.noteeditor

import kotlinx.parcelize.Parcelize

@Parcelize
object IndigoNoteColor : AbsNoteColor() {
    override val color: Int
        get() = -0xCFE184
}
