/*
 * Holds a capture id, per-note corner parcelables keyed by string, and the capture image bounds,
 * and flattens all three to a parcel, nesting the ids and values with their class names.
 */
package app.navigation

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import app.geo.FolderId
import app.measurement.ParcelCreators

data class CaptureTransitionData(
  val captureUuid: FolderId,
  val noteCorners: LinkedHashMap<String, Parcelable>,
  val captureImageBounds: Rect
) : Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // One-argument helper that forwards this call's flags to Parcel.writeParcelable.
    fun Parcel.writeParcelable(parcelable: Parcelable?) =
    writeParcelable(parcelable, flags)

    parcel.writeParcelable(captureUuid)
    parcel.writeInt(noteCorners.size)
    // Corners are written as a count, then key/value pairs in the map's insertion order, so a
    // reader must take the count first and rebuild an ordered map to keep that order.
    noteCorners.forEach { (key, parcelable) ->
      parcel.writeString(key)
      parcel.writeParcelable(parcelable)
    }
    parcel.writeParcelable(captureImageBounds)
  }

  companion object {
    @JvmField val CREATOR = ParcelCreators(14)
  }
}
