/*
 * Arguments holding a non-empty set of board ids and a token that may be null. They go through a
 * Parcel as a count, each id, then the token. The Parcel constructor reads the same sequence, and
 * the init check rejects an empty set from either a caller or a parcel.
 */
package app.navigation

import android.os.Parcel
import android.os.Parcelable
import app.geo.ItemId

class TrelloArguments(
    val boardUuids: Set<ItemId>,
    val trelloToken: String?,
) : Parcelable {
    init {
        // Throws IllegalArgumentException when the set is empty, for example when a parcel's
        // stored count is 0.
        require(boardUuids.isNotEmpty())
    }

    /**
     * Arguments are evaluated left to right, so the set is read before the token, matching the
     * order in writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { size ->
            HashSet<ItemId>(size).apply {
                repeat(size) {
                    this += parcel.readParcelable<ItemId>(ItemId::class.java.classLoader)!!
                }
            }
        },
        parcel.readString(),
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is TrelloArguments) return false

        if (boardUuids != other.boardUuids) return false
        if (trelloToken != other.trelloToken) return false

        return true
    }

    override fun hashCode(): Int {
        var result = boardUuids.hashCode()
        // A null token hashes to 0 through Kotlin's nullable hashCode.
        result = 31 * result + trelloToken.hashCode()
        return result
    }

    override fun toString(): String = "Arguments(" +
        "boardUuids=$boardUuids, " +
        "trelloToken=$trelloToken)"

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(boardUuids.size)
        boardUuids.forEach {
            parcel.writeParcelable(it, flags)
        }
        // writeString accepts null and readString returns it as null, so a missing token survives
        // the round trip.
        parcel.writeString(trelloToken)
    }

    companion object CREATOR : Parcelable.Creator<TrelloArguments> {
        override fun createFromParcel(parcel: Parcel): TrelloArguments {
            return TrelloArguments(parcel)
        }

        override fun newArray(size: Int): Array<TrelloArguments?> {
            return arrayOfNulls(size)
        }
    }
}
