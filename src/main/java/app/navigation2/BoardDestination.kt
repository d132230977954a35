/*
 * Navigation destination for one board, holding a BoardInput that is written to a Parcel as a
 * single parcelable. equals and hashCode compare the whole arguments. isSameDestination is looser:
 * it matches any BoardDestination with the same boardUuid, even when other fields differ.
 */
package app.navigation2

import android.os.Parcel
import android.os.Parcelable
import app.navigation.BoardInput
import app.parcel2.ParcelCreator

class BoardDestination(override val arguments: BoardInput) : Destination() {
  override fun isSameDestination(other: Destination): Boolean =
    when(other) {
      is BoardDestination -> other.arguments.boardUuid == arguments.boardUuid
      else -> false
    }


  override fun toString(): String = "Board(arguments=$arguments)"

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BoardDestination) return false

    if (arguments != other.arguments) return false

    return true
  }

  override fun hashCode(): Int = arguments.hashCode()

  companion object {
    // @JvmField exposes CREATOR as the plain static field that Android's Parcelable lookup reads.
    @JvmField
    val CREATOR = ParcelCreator<BoardDestination>(6)
  }

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(arguments, flags)
  }
}
