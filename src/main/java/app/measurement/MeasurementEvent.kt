/*
 * Carries one event (id, extras, tag, timestamp) across a Parcel: writing is delegated to
 * ParcelCreators.writeEvent, and reading goes through the shared ParcelCreators instance built
 * with 2.
 */
package app.measurement

import android.os.Parcel
import android.os.Parcelable

/**
 * Safe-parcel event: name, parameters, origin and time.
 */
class MeasurementEvent(
    @JvmField val id: String?,
    @JvmField val extras: ExtrasHolder?,
    @JvmField val tag: String?,
    @JvmField val timestamp: Long,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) = ParcelCreators.writeEvent(this, dest, flags)

    override fun describeContents(): Int = 0

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR = ParcelCreators(2) as Parcelable.Creator<MeasurementEvent>
    }
}
