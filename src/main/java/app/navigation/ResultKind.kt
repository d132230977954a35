package app.navigation

import android.os.Parcel
import android.os.Parcelable

// The cloud-sync intro screen's result: MainSettingsHandler ignores ordinal 0 and starts the
// sync task on ordinal 1 (StateCollector sets COMPLETE when the intro completes).
enum class ResultKind : Parcelable {
    CANCELED,
    COMPLETE;

    override fun describeContents(): Int = 0

    // Written by name; ParcelCreator2 reads it back with valueOf.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<ResultKind> = ParcelCreator2(1) as Parcelable.Creator<ResultKind>
    }
}
