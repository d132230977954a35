package app.analytics

import app.content.NoteColor

/**
 * A note colour choice reported as a user property: the default colour for new notes (none when
 * unset) or a favourite colour ([FavoriteNoteColor]).
 */
sealed class NoteColorEvent {
    data class Default(val color: NoteColor?) : NoteColorEvent()
}
