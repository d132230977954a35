/*
 * Wraps a UUID as an AbstractId that can be parceled and exposes it as raw. The UUID travels as
 * two longs, most significant half first, and CREATOR rebuilds it from them in the same order.
 * Equality and hash code follow the UUID alone.
 */
package app.content

import android.os.Parcel
import android.os.Parcelable
import app.geo.AbstractId
import java.util.UUID

class ParcelableUuid2(val uuid: UUID) : AbstractId() {
    override val raw: UUID get() = uuid

    /**
     * UUID.fromString throws IllegalArgumentException when the string is malformed.
     */
    constructor(uuid: String) : this(UUID.fromString(uuid))

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParcelableUuid2) return false

        if (uuid != other.uuid) return false

        return true
    }

    override fun hashCode(): Int {
        return uuid.hashCode()
    }

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeLong(uuid.mostSignificantBits)
        p.writeLong(uuid.leastSignificantBits)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ParcelableUuid2> = object : Parcelable.Creator<ParcelableUuid2> {
            // Arguments are evaluated left to right, so the first long read becomes the most
            // significant bits, matching writeToParcel.
            override fun createFromParcel(source: Parcel) =
                ParcelableUuid2(UUID(source.readLong(), source.readLong()))

            override fun newArray(size: Int) = arrayOfNulls<ParcelableUuid2>(size)
        }
    }
}
