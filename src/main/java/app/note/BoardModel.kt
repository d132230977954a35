/*
 * Identifies a board by a UUID. Equality and hash code depend only on that UUID. The Parcelable
 * form is the UUID's two 64-bit halves, written and read back in the same order.
 */
package app.note

import android.os.Parcel
import app.geo.AbstractId
import android.os.Parcelable
import java.util.UUID

class BoardModel(val uuid: UUID) : AbstractId() {
    override val raw: UUID get() = uuid


    /**
     * UUID.fromString throws IllegalArgumentException for a malformed string.
     */
    constructor(uuid: String) : this(UUID.fromString(uuid))

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is BoardModel) return false
        return uuid == other.uuid
    }


    override fun hashCode(): Int = uuid.hashCode()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(uuid.mostSignificantBits)
        dest.writeLong(uuid.leastSignificantBits)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BoardModel> = object : Parcelable.Creator<BoardModel> {
            // Arguments are evaluated left to right, so the high half is read first, matching the
            // write order in writeToParcel.
            override fun createFromParcel(source: Parcel) = BoardModel(UUID(source.readLong(), source.readLong()))

            override fun newArray(size: Int) = arrayOfNulls<BoardModel>(size)
        }
    }
}
