/*
 * Lets a detection result and its duration travel in a Parcel. The result is written as a nested
 * Parcelable and then the duration as a double in milliseconds. The creator has to read them back
 * in that same order.
 */
package app.capture4

import android.os.Parcel
import android.os.Parcelable
import app.parcel.ParcelCreator
import com.quaranix.postit.capture.NoteDetectionResult
import kotlin.time.Duration
import kotlin.time.DurationUnit

/**
 * Bundles [NoteDetectionResult] with the time it took to generate the result.
 */
data class ResultWithDuration(
    val noteDetectionResult: NoteDetectionResult,
    val detectionDuration: Duration
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(this.noteDetectionResult, flags)
        // Fractions of a millisecond survive as the decimal part, so 1.5 s is written as 1500.0
        // and 250 µs as 0.25.
        dest.writeDouble(this.detectionDuration.toDouble(DurationUnit.MILLISECONDS))
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR = ParcelCreator(15) as Parcelable.Creator<ResultWithDuration>
    }

    override fun describeContents(): Int {
        // Zero marks the contents as holding no file descriptors.
        return 0
    }
}
