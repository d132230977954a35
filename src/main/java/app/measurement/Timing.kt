/*
 * Writes the timing values into a Parcel as a framed block of numbered fields, and reads them back
 * through the shared creator with code 28.
 */
package app.measurement

import android.os.Parcel
import android.os.Parcelable
import app.parcel.ParcelCreator
import app.content.ErrorReporter

/**
 * Safe-parcel timing: fastest interval (field 1), report time (field 2) and smallest
 * displacement (field 3).
 */
class Timing(
    val reportMillis: Int,
    val fastestIntervalMillis: Long,
    val smallestDisplacementMeters: Long,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val start = ErrorReporter.beginHeader(dest, 20293)
        // Each header gives a field id and its byte size: 8 for a Long, 4 for an Int. The ids run
        // 1, 2, 3, which is not the constructor order.
        ErrorReporter.writeHeader(dest, 1, 8)
        dest.writeLong(fastestIntervalMillis)
        ErrorReporter.writeHeader(dest, 2, 4)
        dest.writeInt(reportMillis)
        ErrorReporter.writeHeader(dest, 3, 8)
        dest.writeLong(smallestDisplacementMeters)
        ErrorReporter.endHeader(dest, start)
    }

    override fun describeContents(): Int = 0

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR = ParcelCreator(28) as Parcelable.Creator<Timing>
    }
}
