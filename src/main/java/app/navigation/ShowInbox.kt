/*
 * Board input carrying only a board id, which it parcels as a single parcelable with its class
 * name.
 */
package app.navigation

import android.os.Parcel
import android.os.Parcelable
import app.geo.ItemId
import app.measurement.ParcelCreators

data class ShowInbox(
  override val boardUuid: ItemId
) : BoardInput() {
  override fun describeContents() = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    fun Parcel.writeParcelable(parcelable: Parcelable?) =
    writeParcelable(parcelable, flags)

    parcel.writeParcelable(boardUuid)
  }

  companion object {
    @JvmField val CREATOR = ParcelCreators(13)
  }
}
