package app.capture4

import android.os.Parcel
import android.os.Parcelable
import app.analytics.CaptureAnalyticsData
import app.content.LatLng
import app.content.ParcelableUuid2
import app.geo.FolderId
import app.geo.ItemId
import app.parcel.ParcelCreator

/**
 * Parcelable state of the capture preview.
 *
 * @param importedCaptureUuid The imported capture, or null
 * @param pendingNote Either [EmptyState] or [SuggestedState]
 * @param analyticsData The current capture analytics data
 */
data class CaptureState(
  val importedCaptureUuid: FolderId?,
  val resultWithDuration: ResultWithDuration?,
  val pendingBoardUuid: ItemId?,
  val pendingGroupUuid: ParcelableUuid2?,
  val pendingName: String?,
  val pendingNote: ParcelableBase?,
  val hasLocation: Boolean,
  val location: LatLng?,
  val analyticsData: CaptureAnalyticsData): Parcelable {
  override fun describeContents(): Int = 0

  override fun toString(): String =
    "State(importedCaptureUuid=$importedCaptureUuid, resultWithDuration=$resultWithDuration, " +
      "pendingBoardUuid=$pendingBoardUuid, pendingGroupUuid=$pendingGroupUuid, pendingName=$pendingName, " +
      "pendingNote=$pendingNote, hasLocation=$hasLocation, location=$location, analyticsData=$analyticsData)"

  /**
   * Field order here must match CREATOR exactly; adding or reordering a field needs the same
   * change in both.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(importedCaptureUuid, flags)
    // ResultWithDuration is written inline behind a presence flag, 0 for null and 1 otherwise, and is
    // read back by its CREATOR directly.
    resultWithDuration.let {
      if (it == null) dest.writeInt(0)
      else {
        dest.writeInt(1)
        it.writeToParcel(dest, flags)
      }
    }
    dest.writeParcelable(pendingBoardUuid, flags)
    dest.writeParcelable(pendingGroupUuid, flags)
    dest.writeString(pendingName)
    dest.writeParcelable(pendingNote, flags)
    // Booleans are written as ints; only the value 1 reads back as true.
    dest.writeInt(if (hasLocation) 1 else 0)
    dest.writeParcelable(location, flags)
    dest.writeParcelable(analyticsData, flags)
  }

  companion object {
    /**
     * Reads fields in the same order writeToParcel wrote them. analyticsData is the only field
     * that must be present; a null makes reading fail with IllegalArgumentException.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmField val CREATOR = ParcelCreator(14) as Parcelable.Creator<CaptureState>
  }
}
