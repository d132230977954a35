package app.ui2

import android.os.Parcel
import android.os.Parcelable

/**
 * Button a dialog was closed with; callers select on the ordinal, so the order stays.
 */
enum class DialogResultCode : Parcelable {
    CANCELED,
    NEGATIVE,
    NEUTRAL,
    POSITIVE;

    override fun describeContents(): Int {
        return 0
    }

    // Travels by name, as ParcelCreator type 0 reads it back.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DialogResultCode> = ParcelCreator(0)
    }
}
