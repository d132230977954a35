/*
 * Single-instance destination that goes through a Parcel as one int, which createFromParcel reads
 * and ignores before returning the same object.
 */
package app.navigation

import android.os.Parcel
import android.os.Parcelable

object StartDestination : Destination(), Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    @JvmField
    val CREATOR: Parcelable.Creator<StartDestination> = object : Parcelable.Creator<StartDestination> {
        override fun createFromParcel(parcel: Parcel): StartDestination {
            // Consumes the int written by writeToParcel, so later reads from a shared parcel start
            // at the right position.
            parcel.readInt()
            return StartDestination
        }

        override fun newArray(size: Int): Array<StartDestination?> {
            return arrayOfNulls(size)
        }
    }
}
