/*
 * Wraps a non-empty array of color ints and parcels it as one int array.
 */
package app.product

import android.os.Parcel
import android.os.Parcelable
import app.callbacks.ParcelableCreators

class Colors(val colors: IntArray) : Parcelable {

    init {
        // An empty array throws IllegalArgumentException here.
        require(colors.isNotEmpty())
    }

    /**
     * Equality, hashing and text use the array contents, not the array reference.
     */
    override fun equals(other: Any?) = (other is Colors) && colors.contentEquals(other.colors)
    override fun hashCode() = colors.contentHashCode()
    override fun toString() = colors.joinToString(prefix = "[", postfix = "]")

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeIntArray(colors)
    }

    companion object {
        @JvmField
        val CREATOR = ParcelableCreators(13)
    }
}
