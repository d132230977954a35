/*
 * Arguments for creating a new note, rendered as a post-it URI on the notes path.
 */
package app.navigation

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CreateNote(val makeNotesFavorites: Boolean) : NoteEditArguments(), Parcelable {
  /**
   * Inverts the flag, so this is false exactly when new notes are made favorites.
   */
  override fun isNotFavorite(): Boolean = !makeNotesFavorites

  override fun toUri(): Uri =
      Uri.Builder()
          .scheme("post-it")
          .appendPath("notes")
          .apply {
            // The parameter is only added when true; false leaves the URI with no query.
            if (makeNotesFavorites) {
              appendQueryParameter("favorite", "true")
            }
          }
          .build()
}
