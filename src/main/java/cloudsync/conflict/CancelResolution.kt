/*
 * Parcelable resolution that cancels the conflict for one board. Only boardUuid goes into the
 * parcel, and reading it back is done by its ParcelCreator.
 */
package cloudsync.conflict

import android.os.Parcel
import android.os.Parcelable
import app.geo.ItemId
import app.parcel2.ParcelCreator

data class CancelResolution(val boardUuid: ItemId) : ConflictResolution() {
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeParcelable(boardUuid, flags)
  }

  override fun describeContents(): Int = 0

  override fun toString(): String = "Cancel(boardUuid=$boardUuid)"

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CancelResolution> = ParcelCreator(11)
  }
}
