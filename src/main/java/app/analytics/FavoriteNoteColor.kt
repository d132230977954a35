package app.analytics

import app.content.NoteColor
import app.ui2.BoardSource

/**
 * This is a BoardSource that carries the chosen note color.
 */
data class FavoriteNoteColor(
    val color: NoteColor
): BoardSource()
