/*
 * Writes the item count and then each item through writeParcelable, which records each item's
 * class, so nulls and mixed types are allowed. The creator must read them back in that order.
 */
package app.ui2

import android.os.Parcel
import android.os.Parcelable

/**
 * A list of parcelables passed as one dialog argument.
 */
data class ParcelableList(val items: List<Parcelable?>) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(items.size)
        for (item in items) {
            dest.writeParcelable(item, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ParcelableList> = ParcelCreator(5)
    }
}
