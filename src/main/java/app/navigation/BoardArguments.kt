/*
 * Wraps one board ItemId so it can cross a Parcel, with value equality on that id. writeToParcel
 * stores only the id, and CREATOR rebuilds it through the shared ParcelCreator2 with type 0.
 */
package app.navigation

import android.os.Parcel
import android.os.Parcelable
import app.geo.ItemId

public class BoardArguments(public val boardUuid: ItemId) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // ParcelCreator2 type 0 reads back exactly this one parcelable, so a new field must be
        // written here and read there in the same order.
        parcel.writeParcelable(boardUuid, flags)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BoardArguments) return false

        if (boardUuid != other.boardUuid) return false

        return true
    }

    override fun hashCode(): Int {
        return boardUuid.hashCode()
    }

    override fun toString(): String {
        return "Arguments(boardUuid=$boardUuid)"
    }

    public companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        public val CREATOR: Parcelable.Creator<BoardArguments> =
            ParcelCreator2(0) as Parcelable.Creator<BoardArguments>
    }
}
