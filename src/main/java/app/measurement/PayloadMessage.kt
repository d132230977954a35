/*
 * Writes a message as one headered parcel block: a header begun with 20293 wraps the whole record,
 * each field follows under its own numbered header, and reading is done by ParcelCreators(4).
 */
package app.measurement

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.content.ErrorReporter

/**
 * Safe-parcel message (ParcelCreators(4)): fields 1 createdAt, 2 bytes, 3 body, 4 bundle,
 * 5 status, 6 updatedAt, 7 tag.
 */
class PayloadMessage(
    @JvmField val createdAt: Long,
    @JvmField val bytes: ByteArray?,
    @JvmField val body: String?,
    @JvmField val bundle: Bundle?,
    @JvmField val status: Int,
    @JvmField val updatedAt: Long,
    @JvmField val tag: String?,
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val start = ErrorReporter.beginHeader(dest, 20293)
        // Fixed-size fields get a header carrying their byte size, 8 for a long and 4 for an int,
        // and the raw value follows directly.
        ErrorReporter.writeHeader(dest, 1, 8)
        dest.writeLong(createdAt)
        // A null byte array writes nothing, so field 2 is simply absent; a non-null one is wrapped
        // in its own begin and end header pair.
        if (bytes != null) {
            val field = ErrorReporter.beginHeader(dest, 2)
            dest.writeByteArray(bytes)
            ErrorReporter.endHeader(dest, field)
        }
        ErrorReporter.writeString(dest, 3, body)
        ErrorReporter.writeBundle(dest, 4, bundle)
        ErrorReporter.writeHeader(dest, 5, 4)
        dest.writeInt(status)
        ErrorReporter.writeHeader(dest, 6, 8)
        dest.writeLong(updatedAt)
        ErrorReporter.writeString(dest, 7, tag)
        // Closes the outer block with the position returned by the first beginHeader, so it must
        // stay after every field write.
        ErrorReporter.endHeader(dest, start)
    }

    override fun describeContents(): Int = 0

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR = ParcelCreators(4) as Parcelable.Creator<PayloadMessage>
    }
}
