/*
 * Writes one optional bundle of event parameters into a parcel as field 2, framed by a header that
 * ErrorReporter opens and closes; reading back goes through the shared CREATOR.
 */
package app.measurement

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.content.ErrorReporter

/**
 * Safe-parcel event parameters: one bundle, field 2 (ParcelCreators(1)).
 */
class ExtrasHolder(@JvmField val bundle: Bundle?) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The position returned here is what endHeader takes, so these two calls must bracket
        // every field written.
        val start = ErrorReporter.beginHeader(dest, 20293)
        ErrorReporter.writeBundle(dest, 2, bundle)
        ErrorReporter.endHeader(dest, start)
    }

    override fun describeContents(): Int = 0

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR = ParcelCreators(1) as Parcelable.Creator<ExtrasHolder>
    }
}
