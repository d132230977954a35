/*
 * Parcelable resolution that chooses the local copy of one board. Its parcel holds only boardUuid,
 * which its ParcelCreator restores, and toString shows only that uuid.
 */
package cloudsync.conflict

import android.os.Parcel
import android.os.Parcelable
import app.geo.ItemId
import app.parcel2.ParcelCreator

data class UseLocalResolution(val boardUuid: ItemId) : ConflictResolution() {
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeParcelable(boardUuid, flags)
  }

  override fun describeContents(): Int = 0

  override fun toString(): String = "UseLocal(boardUuid=$boardUuid)"

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<UseLocalResolution> = ParcelCreator(13)
  }
}
