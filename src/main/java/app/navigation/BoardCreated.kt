/*
 * Result destination that reports a created board: the capture it came from, the new board and its
 * note count. Equality and hash cover all three fields. writeToParcel writes capture, board, then
 * count, and CREATOR reads them back in that same order before calling the constructor, whose
 * parameter order differs.
 */
package app.navigation

import android.os.Parcel
import android.os.Parcelable
import app.geo.FolderId
import app.geo.ItemId

class BoardCreated(
    val noteCount: Int,
    val boardUuid: ItemId,
    val captureUuid: FolderId,
) : Destination(), Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is BoardCreated) return false

        if (captureUuid != other.captureUuid) return false
        if (boardUuid != other.boardUuid) return false
        if (noteCount != other.noteCount) return false

        return true
    }

    override fun hashCode(): Int {
        var result = captureUuid.hashCode()
        result = 31 * result + boardUuid.hashCode()
        // Example: a captureUuid hash of 1, a boardUuid hash of 2 and a noteCount of 5 give
        // (1*31+2)*31+5 = 1028.
        result = 31 * result + noteCount
        return result
    }

    override fun toString(): String = "BoardCreated(" +
        "captureUuid=$captureUuid, " +
        "boardUuid=$boardUuid, " +
        "noteCount=$noteCount)"

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(captureUuid, flags)
        parcel.writeParcelable(boardUuid, flags)
        parcel.writeInt(noteCount)
    }

    companion object CREATOR : Parcelable.Creator<BoardCreated> {
        override fun createFromParcel(parcel: Parcel): BoardCreated {
            // Reads must follow the write order in writeToParcel. The locals hold the values until
            // the constructor, which takes noteCount first. A null id in the parcel throws
            // NullPointerException here.
            val captureUuid = parcel.readParcelable<FolderId>(FolderId::class.java.classLoader)!!
            val boardUuid = parcel.readParcelable<ItemId>(ItemId::class.java.classLoader)!!
            val noteCount = parcel.readInt()
            return BoardCreated(noteCount, boardUuid, captureUuid)
        }

        override fun newArray(size: Int): Array<BoardCreated?> {
            return arrayOfNulls(size)
        }
    }
}
