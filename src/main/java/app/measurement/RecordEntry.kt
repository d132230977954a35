package app.measurement

import android.os.Parcel
import android.os.Parcelable

/**
 * Safe-parcel user attribute: a name and time with one of a long, float, string or double value.
 */
class RecordEntry(
    @JvmField val kind: Int,
    @JvmField val name: String?,
    @JvmField val time: Long,
    @JvmField val count: Long?,
    @JvmField val floatValue: Float?,
    @JvmField val label: String?,
    @JvmField val note: String?,
    @JvmField val score: Double?,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) = ParcelCreators.writeRecordEntry(this, dest)

    override fun describeContents(): Int = 0

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR = ParcelCreators(7) as Parcelable.Creator<RecordEntry>
    }
}
