/*
 * Records a created group for a capture and parcels it: the two ids with class names, the note
 * count, then a presence flag and the transition data written inline without a class name. The
 * constructor check ties noteCount to the number of note corners in that data.
 */
package app.navigation

import android.os.Parcel
import android.os.Parcelable
import app.content.ParcelableUuid2
import app.geo.FolderId
import app.measurement.ParcelCreators

data class GroupCreated(
  val captureUuid: FolderId,
  val groupUuid: ParcelableUuid2?,
  val noteCount: Int,
  val transitionData: CaptureTransitionData?
) : CreationEvent(), Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    fun Parcel.writeParcelable(parcelable: Parcelable?) =
    writeParcelable(parcelable, flags)

    parcel.writeParcelable(captureUuid)
    parcel.writeParcelable(groupUuid)
    parcel.writeInt(noteCount)
    // Presence flag followed by the inline transition data.
    if (transitionData == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      transitionData.writeToParcel(parcel, flags)
    }
  }

  init {
    // For example, three note corners need noteCount 3. With no transition data only 0 passes, and
    // any other count throws IllegalArgumentException at construction.
    require(noteCount == (transitionData?.noteCorners?.size ?: 0))
  }

  companion object {
    @JvmField val CREATOR = ParcelCreators(29)
  }
}
