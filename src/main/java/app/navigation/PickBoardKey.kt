/*
 * Library destination for picking a board. It carries the key under which the pick result is
 * returned, and equality, hash and the parcel all use that key alone.
 */
package app.navigation

import android.os.Parcel
import android.os.Parcelable

class PickBoardKey(val resultKey: String) : LibraryDestination(), Parcelable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is PickBoardKey) return false

        if (resultKey != other.resultKey) return false

        return true
    }

    override fun hashCode(): Int {
        return resultKey.hashCode()
    }

    override fun toString(): String {
        return "PickBoard(resultKey=$resultKey)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(resultKey)
    }

    companion object CREATOR : Parcelable.Creator<PickBoardKey> {
        override fun createFromParcel(parcel: Parcel): PickBoardKey {
            // A null string at this position throws NullPointerException; writeToParcel never
            // writes one, because resultKey is non-null.
            return PickBoardKey(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PickBoardKey?> {
            return arrayOfNulls(size)
        }
    }
}
