package app.board3

import app.geo.SyncId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotesWithFilterLoader : suspend (
  List<SyncNote>,
  String?,
  Map<SyncId, com.melsanor.board3.data.model.ListSummary>,
  Int
) -> NotesWithFilter {
  override suspend fun invoke(
    favoriteNotes: List<SyncNote>,
    filter: String?,
    synced: Map<SyncId, com.melsanor.board3.data.model.ListSummary>,
    favoritesTotal: Int
  ): NotesWithFilter {
    // hasNotes follows the separate total, not the list passed in, so it can be true with an empty
    // list.
    val hasNotes: Boolean = favoritesTotal > 0
    var matchingNotes: List<SyncNote> = favoriteNotes
    // Taken before filtering, so it never reflects the filter.
    val favoriteNotesCount: Int = matchingNotes.size
    // A null filter returns every note unfiltered.
    if (filter != null) {
      // Filtering runs off the main thread
      matchingNotes = withContext(Dispatchers.Default) {
        favoriteNotes.filter {
          val noteText: String? = SyncNote.noteTextFilter.invoke(synced, it)
          // Words are split again for every note; the result depends only on filter.
          val words: Array<*> = TextWords.wordsFromText.invoke(filter, true)
          // A note is kept only when some word is not a String or the note has no text.
          words.any { word -> word as? String == null } || noteText == null
        }
      }
    }
    return NotesWithFilter(filter, hasNotes, favoriteNotesCount, matchingNotes)
  }
}
