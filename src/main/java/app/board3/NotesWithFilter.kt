package app.board3

/**
 * Filter text, whether notes exist, unfiltered count and matching notes.
 */
data class NotesWithFilter(
  val filter: String?,
  val hasNotes: Boolean,
  val favoriteNotesCount: Int,
  val matchingNotes: List<FavoriteNoteItem>
)
