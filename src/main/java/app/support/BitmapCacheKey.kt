package app.support

import android.os.Parcel
import android.os.Parcelable
import app.parcel.ParcelCreator

/**
 * Parcelable key of a cached bitmap: its id and the options it was made with.
 */
data class BitmapCacheKey(val id: String?, val options: Map<String?, String?>) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // Count first, then each key followed by its value; ParcelCreator(16) reads in this order.
        dest.writeInt(options.size)
        for ((key, value) in options) {
            dest.writeString(key)
            dest.writeString(value)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR = ParcelCreator(16) as Parcelable.Creator<BitmapCacheKey>
    }
}
