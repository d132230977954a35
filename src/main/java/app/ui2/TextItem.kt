package app.ui2

import android.os.Parcel
import android.os.Parcelable

/**
 * A single optional text passed as a dialog argument.
 */
data class TextItem(val text: String?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextItem> = ParcelCreator(7)
    }
}
