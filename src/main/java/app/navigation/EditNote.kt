/*
 * Names a note on a board to edit, and renders it as a post-it URI under
 * boards/<board>/notes/<note>.
 */
package app.navigation

import android.net.Uri
import android.os.Parcelable
import app.geo.ItemId
import app.geo.SyncId
import kotlinx.parcelize.Parcelize

@Parcelize
data class EditNote(val boardUuid: ItemId, val noteUuid: SyncId, val editText: Boolean) : NoteEditArguments(), Parcelable {
  override fun toUri(): Uri =
      Uri.Builder()
          .scheme("post-it")
          .appendPath("boards")
          .appendPath(boardUuid.toString())
          .appendPath("notes")
          .appendPath(noteUuid.toString())
          .appendQueryParameter("edit-text", editText.toString())
          .build()
}
