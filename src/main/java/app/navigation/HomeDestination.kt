/*
 * Single-instance board action that goes through a Parcel as one int, which createFromParcel
 * consumes and discards before returning the same object.
 */
package app.navigation

import android.os.Parcel
import android.os.Parcelable

object HomeDestination : BoardAction(), Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    @JvmField
    val CREATOR: Parcelable.Creator<HomeDestination> = object : Parcelable.Creator<HomeDestination> {
        override fun createFromParcel(parcel: Parcel): HomeDestination {
            parcel.readInt()
            return HomeDestination
        }

        override fun newArray(size: Int): Array<HomeDestination?> {
            return arrayOfNulls(size)
        }
    }
}
