/*
 * A singleton argument whose parcel holds only the int 1, so a reader must consume exactly one
 * int.
 */
package app.ui2

import android.os.Parcel
import android.os.Parcelable

/**
 * A parcelable argument that carries no data.
 */
object ParcelableMarker : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    @JvmField
    val CREATOR: Parcelable.Creator<ParcelableMarker> = ParcelCreator(6)
}
