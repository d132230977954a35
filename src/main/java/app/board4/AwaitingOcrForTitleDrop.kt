/*
 * Parcelable pair of a group id and a note id, each written as a nested Parcelable, with CREATOR
 * supplied by the shared ParcelCreator.
 */
package app.board4

import android.os.Parcel
import android.os.Parcelable
import app.content.ParcelableUuid2
import app.geo.SyncId
import app.parcel3.ParcelCreator

data class AwaitingOcrForTitleDrop(
    val group: ParcelableUuid2,
    val note: SyncId,
) : Parcelable {
  override fun describeContents(): Int = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // Group is written before note, so whatever reads this back must read them in that order.
    parcel.writeParcelable(group, flags)
    parcel.writeParcelable(note, flags)
  }

  companion object {

    @JvmField val CREATOR: Parcelable.Creator<AwaitingOcrForTitleDrop> = ParcelCreator(20) as Parcelable.Creator<AwaitingOcrForTitleDrop>
  }
}
