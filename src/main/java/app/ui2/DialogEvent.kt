package app.ui2

import android.os.Parcel
import android.os.Parcelable

/**
 * Result of a dialog that has no buttons to report, only that it was cancelled.
 */
enum class DialogEvent : Parcelable {
    Canceled;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DialogEvent> = ParcelCreator(9)
    }
}
