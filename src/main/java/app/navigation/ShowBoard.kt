/*
 * Board input that names a board, optionally a created capture and its transition data. It can
 * render itself as a Uri and flattens itself to a parcel as two nullable-aware parcelables, a
 * presence flag and the inline data.
 */
package app.navigation

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.geo.FolderId
import app.geo.ItemId
import app.measurement.ParcelCreators

data class ShowBoard(
  override val boardUuid: ItemId,
  val createdCaptureUuid: FolderId? = null,
  val captureTransitionData: CaptureTransitionData? = null
) : BoardInput(), ProgressEvent {
  companion object {
    @JvmField val CREATOR = ParcelCreators(12)
  }

  /**
   * The path is boards followed by the board id's string form, and no authority is set. The
   * capture query parameter is added only when createdCaptureUuid is non-null.
   */
  override fun toUri(): Uri = Uri.Builder()
      .scheme("post-it")
      .appendPath("boards").appendPath(boardUuid.toString())
      .apply { createdCaptureUuid?.let { appendQueryParameter("capture", it.toString()) } }
      .build()

  override fun describeContents() = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    fun Parcel.writeParcelable(parcelable: Parcelable?) =
    writeParcelable(parcelable, flags)

    parcel.writeParcelable(boardUuid)
    // A null capture id is still written, as Parcel's null marker, so the layout keeps its slot.
    parcel.writeParcelable(createdCaptureUuid)
    // Presence flag followed by the inline transition data.
    if (captureTransitionData == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      // The data is written inline without a class name, so the reader must already know its type.
      captureTransitionData.writeToParcel(parcel, flags)
    }
  }
}
