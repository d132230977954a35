/*
 * Singleton pending-note state with no content; it writes only the int 1 and is restored through
 * ParcelCreator.
 */
package app.capture4

import android.os.Parcel
import android.os.Parcelable
import app.parcel.ParcelCreator

object EmptyState: ParcelableBase() {
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(1)
  }

  override fun describeContents(): Int = 0

  @Suppress("UNCHECKED_CAST")
  @JvmField val CREATOR = ParcelCreator(12) as Parcelable.Creator<EmptyState>
}
