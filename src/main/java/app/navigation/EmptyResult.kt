package app.navigation

import android.os.Parcel
import android.os.Parcelable

// The result a screen sends when it has nothing to report (demo dialog dismissed, capture
// preview left by the positive button); callers only test for the type.
enum class EmptyResult : Parcelable {
    INSTANCE;

    override fun describeContents(): Int = 0

    // Written by name; ParcelCreator2 reads it back with valueOf.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<EmptyResult> = ParcelCreator2(4) as Parcelable.Creator<EmptyResult>
    }
}
