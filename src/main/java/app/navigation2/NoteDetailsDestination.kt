/*
 * Destination for note details, written to a Parcel as its NoteDetailsInput. equals and hashCode
 * compare the whole argument.
 */
package app.navigation2

import android.os.Parcel
import android.os.Parcelable
import app.navigation.PickNoteDestination
import app.navigation.ShowBoardDestination
import app.navigation.NoteDetailsInput
import app.parcel2.ParcelCreator

class NoteDetailsDestination(override val arguments: NoteDetailsInput) : Destination() {
  /**
   * Matching needs another NoteDetailsDestination with the same boardUuid. After that, a
   * ShowBoardDestination matches any other ShowBoardDestination, while a PickNoteDestination needs
   * full equality. The when has no else, so a new NoteDetailsInput subtype needs a branch here.
   */
  override fun isSameDestination(other: Destination): Boolean =
    when (other) {
      is NoteDetailsDestination ->
        other.arguments.run { boardUuid == this@NoteDetailsDestination.arguments.boardUuid && when(this@NoteDetailsDestination.arguments) {
          is ShowBoardDestination -> other.arguments is ShowBoardDestination
          is PickNoteDestination -> other == this@NoteDetailsDestination
        } }
      else -> false
    }


  override fun toString(): String = "NoteDetails(arguments=$arguments)"

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is NoteDetailsDestination) return false

    if (arguments != other.arguments) return false

    return true
  }

  override fun hashCode(): Int = arguments.hashCode()

  companion object {
    @JvmField
    val CREATOR = ParcelCreator<NoteDetailsDestination>(8)
  }

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(arguments, flags)
  }
}
