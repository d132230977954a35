/*
 * Wraps a UUID as a parcelable id. Two instances are equal and hash alike when their UUIDs are
 * equal, and the id is written to a parcel as two longs.
 */
package app.content

import android.os.Parcel
import android.os.Parcelable
import app.geo.AbstractId
import app.parcel3.ParcelCreator
import java.util.UUID

class ParcelableUuid(override val uuid: UUID) : AbstractId() {
    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParcelableUuid) return false
        if (uuid != other.uuid) return false
        return true
    }

    override fun hashCode(): Int = uuid.hashCode()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The UUID is written as its two 64-bit halves.
        dest.writeLong(uuid.mostSignificantBits)
        dest.writeLong(uuid.leastSignificantBits)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ParcelableUuid> = ParcelCreator(22)
    }
}
