/*
 * Holds a non-empty set of board ids and moves it through a Parcel as a count followed by each id.
 * The Parcel constructor rebuilds the set as a HashSet. The init check rejects an empty set
 * whether it comes from a caller or from a parcel.
 */
package app.navigation

import android.os.Parcel
import android.os.Parcelable
import app.geo.ItemId

class BoardsArguments(val boardUuids: Set<ItemId>) : Parcelable {
    init {
        // Throws IllegalArgumentException for an empty set, including one read from a parcel whose
        // stored count is 0.
        require(boardUuids.isNotEmpty())
    }

    constructor(parcel: Parcel) : this(
        parcel.readInt().let { size ->
            HashSet<ItemId>(size).apply {
                repeat(size) {
                    this += parcel.readParcelable<ItemId>(ItemId::class.java.classLoader)!!
                }
            }
        },
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is BoardsArguments) return false

        if (boardUuids != other.boardUuids) return false

        return true
    }

    override fun hashCode(): Int {
        return boardUuids.hashCode()
    }

    override fun toString(): String = "Arguments(boardUuids=$boardUuids)"

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(boardUuids.size)
        boardUuids.forEach {
            parcel.writeParcelable(it, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<BoardsArguments> {
        override fun createFromParcel(parcel: Parcel): BoardsArguments {
            return BoardsArguments(parcel)
        }

        override fun newArray(size: Int): Array<BoardsArguments?> {
            return arrayOfNulls(size)
        }
    }
}
