/*
 * Carries an auth redirect code through a Parcel as a single string.
 */
package app.ui2

import android.os.Parcel
import android.os.Parcelable

data class AuthRedirect(val code: String) : ParcelableBase() {

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(code)
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * The printed label differs from the class name, so logs show ProcessIdentityAuthRedirect.
   */
  override fun toString(): String = "ProcessIdentityAuthRedirect(code=$code)"

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<AuthRedirect> = ParcelCreator(7)
  }
}
