package app.navigation

import android.os.Parcel
import android.os.Parcelable

// Only the shared creator names this type, by valueOf; no caller names a constant.
enum class GroupView : Parcelable {
    ;

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<GroupView> = ParcelCreator(4) as Parcelable.Creator<GroupView>
    }
}
