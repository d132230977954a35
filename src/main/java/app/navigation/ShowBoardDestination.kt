/*
 * Opens a board with one note selected and records which InitiatedFrom value led there. Equality
 * and hash cover all three fields. writeToParcel writes board, note and the enum's name, and
 * CREATOR reads them back in that order; toUri renders the same data as a link.
 */
package app.navigation

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.geo.ItemId
import app.geo.SyncId

class ShowBoardDestination(
    override val boardUuid: ItemId,
    override val selectedNoteUuid: SyncId,
    val initiatedFrom: InitiatedFrom,
) : NoteDetailsInput(), ProgressEvent {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ShowBoardDestination) return false

        if (boardUuid != other.boardUuid) return false
        if (selectedNoteUuid != other.selectedNoteUuid) return false
        if (initiatedFrom != other.initiatedFrom) return false

        return true
    }

    override fun hashCode(): Int {
        var result = boardUuid.hashCode()
        result = 31 * result + selectedNoteUuid.hashCode()
        result = 31 * result + initiatedFrom.hashCode()
        return result
    }

    override fun toString(): String = "ShowBoard(" +
        "boardUuid=$boardUuid, " +
        "selectedNoteUuid=$selectedNoteUuid, " +
        "initiatedFrom=$initiatedFrom)"

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(boardUuid, flags)
        parcel.writeParcelable(selectedNoteUuid, flags)
        // Written by name. CREATOR parses it with valueOf, which throws IllegalArgumentException
        // for an unknown name.
        parcel.writeString(initiatedFrom.name)
    }

    /**
     * Builds a URI with the fixed scheme and the path segments boards, board id, notes and note
     * id, in that order. It adds an initiated-from query parameter holding the enum name, and the
     * ids go in through their toString.
     */
    override fun toUri(): Uri {

            return Uri.Builder()
                .scheme("post-it")
                .appendPath("boards")
                .appendPath(boardUuid.toString())
                .appendPath("notes")
                .appendPath(selectedNoteUuid.toString())
                .appendQueryParameter("initiated-from", initiatedFrom.name)
                .build()
        }

    companion object CREATOR : Parcelable.Creator<ShowBoardDestination> {
        override fun createFromParcel(parcel: Parcel): ShowBoardDestination {
            // A null id or string in the parcel throws NullPointerException at the !! reads.
            return ShowBoardDestination(
                parcel.readParcelable<ItemId>(ItemId::class.java.classLoader)!!,
                parcel.readParcelable<SyncId>(SyncId::class.java.classLoader)!!,
                InitiatedFrom.valueOf(parcel.readString()!!),
            )
        }

        override fun newArray(size: Int): Array<ShowBoardDestination?> {
            return arrayOfNulls(size)
        }
    }
}
