/*
 * Destination for the note editor, written to a Parcel as its NoteEditArguments. equals and
 * hashCode use the whole arguments value. In isSameDestination, the other destination's argument
 * type picks the rule, so EditNote never matches CreateNote or AddNoteToBoard. The inner when
 * lists every NoteEditArguments subtype without else, so a new subtype needs a branch.
 */
package app.navigation2

import android.os.Parcel
import android.os.Parcelable
import app.navigation.AddNoteToBoard
import app.navigation.NoteEditArguments
import app.navigation.CreateNote
import app.navigation.EditNote
import app.parcel2.ParcelCreator

class NoteEditorDestination(override val arguments: NoteEditArguments) : Destination() {
  /**
   * EditNote matches another EditNote on the same note UUID, whatever else differs. CreateNote
   * and AddNoteToBoard need fully equal arguments.
   */
  override fun isSameDestination(other: Destination): Boolean =
    when(other) {
      is NoteEditorDestination -> when (val otherArgs = other.arguments) {
        is EditNote -> arguments is EditNote && arguments.noteUuid == otherArgs.noteUuid
        is CreateNote, is AddNoteToBoard -> otherArgs == arguments
      }
      else -> false
    }


  override fun toString(): String = "NoteEditor(arguments=$arguments)"

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is NoteEditorDestination) return false

    if (arguments != other.arguments) return false

    return true
  }

  override fun hashCode(): Int = arguments.hashCode()

  companion object {
    // @JvmField exposes CREATOR as the static field Android's Parcelable lookup reads.
    @JvmField
    val CREATOR = ParcelCreator<NoteEditorDestination>(9)
  }

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(arguments, flags)
  }
}
