/*
 * Parcelable resolution that chooses the remote copy of one board. Its parcel holds only
 * boardUuid, which its ParcelCreator restores, and describeContents reports no special contents.
 */
package cloudsync.conflict

import android.os.Parcel
import android.os.Parcelable
import app.geo.ItemId
import app.parcel2.ParcelCreator

data class UseRemoteResolution(val boardUuid: ItemId) : ConflictResolution() {
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeParcelable(boardUuid, flags)
  }

  override fun describeContents(): Int = 0

  override fun toString(): String = "UseRemote(boardUuid=$boardUuid)"

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<UseRemoteResolution> = ParcelCreator(14)
  }
}
