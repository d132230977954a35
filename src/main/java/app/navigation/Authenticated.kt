/*
 * Holds one auth code as a NavigationHandler and parcels it as a single string, with nothing else
 * written.
 */
package app.navigation

import android.os.Parcel
import android.os.Parcelable

data class Authenticated(val authCode: String) : NavigationHandler(), Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(authCode)
  }

  companion object {
    @JvmField val CREATOR = ParcelCreator2(15)
  }
}
