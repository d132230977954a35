package app.support2

import android.os.Parcel
import android.os.Parcelable
import app.parcel.ParcelCreator

/**
 * Parcelable pair of longs: the left and top of a window.
 */
data class Window2(val rectLeft: Long, val rectTop: Long) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(rectLeft)
        dest.writeLong(rectTop)
    }

    override fun describeContents(): Int = 0

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR = ParcelCreator(27) as Parcelable.Creator<Window2>
    }
}
