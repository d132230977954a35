package app.navigation

import android.os.Parcel
import android.os.Parcelable

// Only the shared creator names this type, by valueOf; no caller names a constant.
enum class BoardRepository : Parcelable {
    ;

    override fun describeContents(): Int = 0

    // Written by name; ParcelCreator2 reads it back with valueOf.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<BoardRepository> = ParcelCreator2(2) as Parcelable.Creator<BoardRepository>
    }
}
