/*
 * Parcelable arguments for the conflict dialog. The uuid, name and conflict type are written in
 * that order, with the type stored as its enum name, so the reader must follow the same order and
 * rebuild the type from that name.
 */
package cloudsync.conflict

import android.os.Parcel
import android.os.Parcelable
import app.geo.ItemId
import app.parcel2.ParcelCreator

data class ConflictArguments(
  val boardUuid: ItemId,
  val boardName: String,
  val conflictType: EditConflictResolution,
) : Parcelable {
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeParcelable(boardUuid, flags)
    parcel.writeString(boardName)
    parcel.writeString(conflictType.name)
  }

  override fun describeContents(): Int = 0

  override fun toString(): String =
    "Arguments(boardUuid=$boardUuid, boardName=$boardName, conflictType=$conflictType)"

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ConflictArguments> = ParcelCreator(10)
  }
}
