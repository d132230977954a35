package app.navigation

import android.os.Parcel
import android.os.Parcelable

// How the Lucid export flow ended.
enum class ExportResult : Parcelable {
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
        val CREATOR: Parcelable.Creator<ExportResult> = ParcelCreator2(14) as Parcelable.Creator<ExportResult>
    }
}
