/*
 * Note details input for picking a note: the board, the note shown as selected, and the key under
 * which the pick result goes back. Equality and hash take all three fields. writeToParcel writes
 * board, note, then key, and CREATOR reads them in that order into locals before calling the
 * constructor, which takes the key first.
 */
package app.navigation

import android.os.Parcel
import android.os.Parcelable
import app.geo.ItemId
import app.geo.SyncId

class PickNoteDestination(
    val resultKey: String,
    override val boardUuid: ItemId,
    override val selectedNoteUuid: SyncId,
) : NoteDetailsInput(), Parcelable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is PickNoteDestination) return false

        if (boardUuid != other.boardUuid) return false
        if (selectedNoteUuid != other.selectedNoteUuid) return false
        if (resultKey != other.resultKey) return false

        return true
    }

    override fun hashCode(): Int {
        var result = boardUuid.hashCode()
        result = 31 * result + selectedNoteUuid.hashCode()
        // Example: field hashes of 1, 2 and 3 give (1*31+2)*31+3 = 1026.
        result = 31 * result + resultKey.hashCode()
        return result
    }

    override fun toString(): String = "PickNote(" +
        "boardUuid=$boardUuid, " +
        "selectedNoteUuid=$selectedNoteUuid, " +
        "resultKey=$resultKey)"

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(boardUuid, flags)
        parcel.writeParcelable(selectedNoteUuid, flags)
        parcel.writeString(resultKey)
    }

    companion object CREATOR : Parcelable.Creator<PickNoteDestination> {
        override fun createFromParcel(parcel: Parcel): PickNoteDestination {
            val boardUuid = parcel.readParcelable<ItemId>(ItemId::class.java.classLoader)!!
            val selectedNoteUuid = parcel.readParcelable<SyncId>(SyncId::class.java.classLoader)!!
            // A null id or key in the parcel throws NullPointerException at these reads.
            val resultKey = parcel.readString()!!
            return PickNoteDestination(resultKey, boardUuid, selectedNoteUuid)
        }

        override fun newArray(size: Int): Array<PickNoteDestination?> {
            return arrayOfNulls(size)
        }
    }
}
