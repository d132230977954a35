package app.board.color

import app.content.NoteColor

/**
 * Group colours: a group stores the ARGB value of one of the note colours.
 */
object GroupColors {
    /** The note colour of a stored group colour, or null when it is none of them. */
    fun resolve(color: Int, flags: Int): NoteColor? = NoteColor.fromColor(color)

    fun toArgb(color: NoteColor, flags: Int): Int = color.colorInt
}
