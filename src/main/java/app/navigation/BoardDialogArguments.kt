/*
 * Carries a board name, an optional integer title and a boolean flag, and writes them to a parcel
 * in a fixed order.
 */
package app.navigation

import android.os.Parcel
import android.os.Parcelable

data class BoardDialogArguments(
  val boardName: String,
  val dialogTitle: Int?,
  val forSpecificNote: Boolean
) : Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(boardName)
    // Presence flag followed by the title when one is set.
    if (dialogTitle == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(dialogTitle)
    }
    parcel.writeInt(if (forSpecificNote) 1 else 0)
  }

  override fun toString() =
      "Arguments(boardName=$boardName, dialogTitle=$dialogTitle, forSpecificNote=$forSpecificNote)"

  companion object {
    /**
     * ParcelCreator case 0 reads these back in the same order: the name, the presence flag, the
     * title only when the flag is non-zero, then the boolean as an int.
     */
    @JvmField val CREATOR = ParcelCreator(0)
  }
}
