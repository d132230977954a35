package app.navigation

import android.os.Parcel
import android.os.Parcelable

// Only the shared creator names this type; it holds one parcelable (ParcelCreator2 code 11).
class UpdateParams(val value: Parcelable) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(value, flags)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<UpdateParams> = ParcelCreator2(11) as Parcelable.Creator<UpdateParams>
    }
}
