/*
 * A two-float point that parcels x then y and prints as x,y, so it also serves as the building
 * block for Quadrilateral.
 */
package app.geo

import android.os.Parcel
import android.os.Parcelable
import app.navigation.ParcelCreator

data class PointF2(val x: Float, val y: Float) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * For (1.5, 2) this prints "1.5,2.0", since Kotlin prints whole floats with a decimal part.
     */
    override fun toString(): String = "$x,$y"

    /**
     * Quadrilateral writes each corner through this method, so this field order also fixes
     * Quadrilateral's parcel layout.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(x)
        dest.writeFloat(y)
    }

    companion object {

        // The index selects the type built by the shared creator
        @JvmField
        @Suppress("UNCHECKED_CAST")
        val CREATOR: Parcelable.Creator<PointF2> = ParcelCreator(17) as Parcelable.Creator<PointF2>
    }
}
