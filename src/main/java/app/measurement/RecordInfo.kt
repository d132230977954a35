/*
 * Writes a conditional attribute into one headered parcel block, with field numbers 2 to 12 in
 * ascending order, and reads it back through ParcelCreator(29). Strings and nested parcelables go
 * through ErrorReporter helpers, while the longs and the flag are written after an explicit size
 * header.
 */
package app.measurement

import android.os.Parcel
import android.os.Parcelable
import app.parcel.ParcelCreator
import app.content.ErrorReporter

/**
 * Safe-parcel conditional user attribute: the attribute, its origin, and the events sent when it
 * is triggered, times out or expires.
 */
class RecordInfo(
    val key: String?,
    val origin: String?,
    val label: RecordEntry?,
    val createdAt: Long,
    val active: Boolean,
    val triggerName: String?,
    val timeoutEvent: MeasurementEvent?,
    val timeoutMillis: Long,
    val triggerEvent: MeasurementEvent?,
    val lifetimeMillis: Long,
    val expiryEvent: MeasurementEvent?,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Field ids match the reader in ParcelCreator's last branch.
        val start = ErrorReporter.beginHeader(dest, 20293)
        ErrorReporter.writeString(dest, 2, key)
        ErrorReporter.writeString(dest, 3, origin)
        // The entry and the three events are nested parcelables, and each is written with the
        // caller's flags.
        ErrorReporter.writeParcelable(dest, 4, label, flags)
        ErrorReporter.writeHeader(dest, 5, 8)
        dest.writeLong(createdAt)
        ErrorReporter.writeHeader(dest, 6, 4)
        // The Boolean is stored as an int, 1 or 0, under a 4-byte header.
        dest.writeInt(if (active) 1 else 0)
        ErrorReporter.writeString(dest, 7, triggerName)
        ErrorReporter.writeParcelable(dest, 8, timeoutEvent, flags)
        ErrorReporter.writeHeader(dest, 9, 8)
        dest.writeLong(timeoutMillis)
        ErrorReporter.writeParcelable(dest, 10, triggerEvent, flags)
        ErrorReporter.writeHeader(dest, 11, 8)
        dest.writeLong(lifetimeMillis)
        ErrorReporter.writeParcelable(dest, 12, expiryEvent, flags)
        // Must come after every field, since it closes the block opened with start.
        ErrorReporter.endHeader(dest, start)
    }

    override fun describeContents(): Int = 0

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR = ParcelCreator(29) as Parcelable.Creator<RecordInfo>
    }
}
