package app.board3

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotesWithFilterLoader : suspend (
  List<FavoriteNoteItem>,
  String?,
  Int
) -> NotesWithFilter {
  override suspend fun invoke(
    favoriteNotes: List<FavoriteNoteItem>,
    filter: String?,
    notesTotal: Int
  ): NotesWithFilter {
    // hasNotes follows the separate total of all notes, not the list passed in, so it can be true
    // with an empty list.
    val hasNotes: Boolean = notesTotal > 0
    var matchingNotes: List<FavoriteNoteItem> = favoriteNotes
    // Taken before filtering, so it never reflects the filter.
    val favoriteNotesCount: Int = matchingNotes.size
    // A null filter returns every note unfiltered.
    if (filter != null) {
      // Filtering runs off the main thread
      matchingNotes = withContext(Dispatchers.Default) {
        val words = filter.split(' ', '\t', '\n').filter { it.isNotEmpty() }
        // A note is kept when every word of the filter is in its text or its board's name.
        favoriteNotes.filter { note ->
          words.all { word ->
            note.text?.contains(word, ignoreCase = true) == true || note.boardName.contains(word, ignoreCase = true)
          }
        }
      }
    }
    return NotesWithFilter(filter, hasNotes, favoriteNotesCount, matchingNotes)
  }
}
