package app.navigation

import android.os.Parcel
import android.os.Parcelable

// How the Miro export flow ended.
enum class ExportStatus : Parcelable {
    COMPLETE,
    CANCELED;

    override fun describeContents(): Int = 0

    // Written by name; ParcelCreator2 reads it back with valueOf.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<ExportStatus> = ParcelCreator2(17) as Parcelable.Creator<ExportStatus>
    }
}
