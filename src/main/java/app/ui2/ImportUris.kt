/*
 * Wraps a list of URIs to import so the list can be passed through a Parcel.
 */
package app.ui2

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class ImportUris(val uris: List<Uri>) : ParcelableBase() {

  constructor(vararg uris: Uri) : this(uris.asList())

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // Writes the count before the URIs; an empty list writes just 0.
    dest.writeInt(uris.size)
    uris.forEach { dest.writeParcelable(it, flags) }
  }

  override fun describeContents(): Int = 0

  override fun toString(): String = "Import(uris=$uris)"

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ImportUris> = ParcelCreator(5)
  }
}
