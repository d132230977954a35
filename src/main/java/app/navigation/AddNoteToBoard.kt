/*
 * Holds the board, and the optional group, that a new note goes into, and renders them as a
 * post-it URI.
 */
package app.navigation

import android.net.Uri
import android.os.Parcelable
import app.content.ParcelableUuid2
import app.geo.ItemId
import kotlinx.parcelize.Parcelize

@Parcelize
data class AddNoteToBoard(val boardUuid: ItemId, val targetGroupUuid: ParcelableUuid2?) : NoteEditArguments(), Parcelable {
  override fun toUri(): Uri =
      Uri.Builder().apply {
        scheme("post-it")
        appendPath("boards")
        appendPath(boardUuid.toString())
        // A null group drops the groups segment, which gives boards/<board>/notes.
        targetGroupUuid?.let {
          appendPath("groups")
          appendPath(it.toString())
        }
        appendPath("notes")
      }.build()
}
