package app.capture4

import android.os.Parcel
import app.parcel.ParcelCreator

/**
 * Parcelable singleton; the written int is read back and discarded, so every parcel yields this
 * same instance.
 */
object EmptyState: Analytics() {
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(1)
  }

  override fun describeContents(): Int = 0

  @JvmField val CREATOR = ParcelCreator {
    it.readInt()
    EmptyState
  }
}
