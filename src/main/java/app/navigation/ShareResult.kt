package app.navigation

import android.os.Parcel
import android.os.Parcelable

/** How the export screen (share) ended, as the library and the board container read it. */
enum class ShareResult : Parcelable {
    BOARD_SHARED,
    CANCELED;

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareResult> = object : Parcelable.Creator<ShareResult> {
            override fun createFromParcel(source: Parcel) = valueOf(source.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<ShareResult>(size)
        }
    }
}
