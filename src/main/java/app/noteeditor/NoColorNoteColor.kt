package app.noteeditor

import kotlinx.parcelize.Parcelize

/**
 * Parcelable singleton that stands for a note with no color.
 */
@Parcelize
object NoColorNoteColor : AbstractParcelable()
