/*
 * A stateless singleton result whose writeToParcel still writes one fixed int, the value 1.
 */
package app.ui2

import android.os.Parcel
import android.os.Parcelable

object DoneResult : ParcelableBase() {

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(1)
  }

  override fun describeContents(): Int = 0

  @JvmField
  val CREATOR: Parcelable.Creator<DoneResult> = ParcelCreator(6)
}
