package app.analytics

import app.content.NoteColor

/**
 * The favourite note colour, reported as a user property.
 */
data class FavoriteNoteColor(
    val color: NoteColor
): NoteColorEvent()
