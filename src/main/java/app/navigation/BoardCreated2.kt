package app.navigation

import android.os.Parcelable
import app.geo.FolderId
import app.geo.ItemId
import kotlinx.parcelize.Parcelize

@Parcelize
data class BoardCreated2(val captureUuid: FolderId, val boardUuid: ItemId, val noteCount: Int) :
  CreationEvent(), Parcelable {
  // Reported under the event's name rather than the class name.
  override fun toString(): String =
      "BoardCreated(captureUuid=$captureUuid, boardUuid=$boardUuid, noteCount=$noteCount)"
}
