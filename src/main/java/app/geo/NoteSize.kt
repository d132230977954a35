/*
 * Holds a note's width and height as floats and parcels them in that order. Data-class equality,
 * hash and copy cover both fields.
 */
package app.geo

import android.os.Parcel
import android.os.Parcelable
import app.navigation.ParcelCreator

data class NoteSize(val width: Float, val height: Float) : Parcelable {

    /**
     * Width divided by height: 200 by 100 gives 2.0, and a zero height gives infinity or NaN under
     * float division instead of throwing.
     */
    val aspectRatio: Float get() = width / height

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Width is written before height, so a reader must take the two floats in this order.
        dest.writeFloat(width)
        dest.writeFloat(height)
    }

    companion object {

        // The index selects the type built by the shared creator
        @JvmField
        @Suppress("UNCHECKED_CAST")
        val CREATOR: Parcelable.Creator<NoteSize> = ParcelCreator(14) as Parcelable.Creator<NoteSize>
    }
}
