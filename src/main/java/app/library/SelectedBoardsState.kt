/*
 * Holds the set of selected boards as a Parcelable state that is compared and hashed by that set
 * alone.
 */
package app.library

import android.os.Parcel
import android.os.Parcelable

class SelectedBoardsState(
    val selectedBoards: Set<Parcelable>,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectedBoardsState) return false

        if (selectedBoards != other.selectedBoards) return false

        return true
    }

    override fun hashCode(): Int = selectedBoards.hashCode()

    override fun toString(): String = "State(selectedBoards=$selectedBoards)"

    /**
     * Writes the count first, then each board in the set's iteration order. Reading must consume
     * the same count and sequence.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(selectedBoards.size)
        for (board in selectedBoards) {
            dest.writeParcelable(board, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SelectedBoardsState> = ParcelCreator(0) as Parcelable.Creator<SelectedBoardsState>
    }
}
