/*
 * Carries a board id, a prompt flag and an optional auth code, and parcels them in that order,
 * with the id nested with its class name.
 */
package app.navigation

import android.os.Parcel
import android.os.Parcelable
import app.geo.ItemId

data class OcrArguments(
  val boardUuid: ItemId,
  val promptForOcr: Boolean,
  val authCode: String?
) : Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    fun Parcel.writeParcelable(parcelable: Parcelable?) =
    writeParcelable(parcelable, flags)

    parcel.writeParcelable(boardUuid)
    // The flag travels as 1 or 0, and authCode may be null.
    parcel.writeInt(if (promptForOcr) 1 else 0)
    parcel.writeString(authCode)
  }

  override fun toString() =
      "Arguments(boardUuid=$boardUuid, promptForOcr=$promptForOcr, authCode=$authCode)"

  companion object {
    @JvmField val CREATOR = ParcelCreator2(13)
  }
}
