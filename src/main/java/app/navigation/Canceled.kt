package app.navigation

import android.os.Parcel
import android.os.Parcelable

// Only the shared creator names this type: a parcelable, a boolean as an int, then two ints
// (ParcelCreator2 code 26).
class Canceled(val value: Parcelable, val flag: Boolean, val first: Int, val second: Int) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(value, flags)
        dest.writeInt(if (flag) 1 else 0)
        dest.writeInt(first)
        dest.writeInt(second)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<Canceled> = ParcelCreator2(26) as Parcelable.Creator<Canceled>
    }
}
