/*
 * Parcelable resolution that keeps both the local and the remote copies of one board. Only
 * boardUuid is written to the parcel, and its ParcelCreator reads it back.
 */
package cloudsync.conflict

import android.os.Parcel
import android.os.Parcelable
import app.geo.ItemId
import app.parcel2.ParcelCreator

data class KeepBothResolution(val boardUuid: ItemId) : ConflictResolution() {
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeParcelable(boardUuid, flags)
  }

  override fun describeContents(): Int = 0

  override fun toString(): String = "KeepBoth(boardUuid=$boardUuid)"

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<KeepBothResolution> = ParcelCreator(12)
  }
}
