/*
 * Latitude and longitude pair that can be passed through a Parcel.
 */
package app.content

import android.os.Parcel
import android.os.Parcelable

data class LatLng(val latitude: Double, val longitude: Double) : Parcelable {
    override fun describeContents() = 0

    /**
     * Latitude is written first and longitude second, and createFromParcel reads them back in that
     * same order, so the two methods must stay in step.
     */
    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeDouble(latitude)
        p.writeDouble(longitude)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LatLng> = object : Parcelable.Creator<LatLng> {
            // Kotlin evaluates arguments left to right, so the first readDouble becomes the
            // latitude.
            override fun createFromParcel(source: Parcel) =
                LatLng(source.readDouble(), source.readDouble())

            override fun newArray(size: Int) = arrayOfNulls<LatLng>(size)
        }
    }
}
