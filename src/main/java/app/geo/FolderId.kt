/*
 * Wraps a UUID as a folder identifier that is parcelled as two longs and compared by its UUID.
 * Because equality checks the class, a FolderId never equals another id type, and the companion
 * creator is built from the shared creator.
 */
package app.geo

import android.os.Parcel
import android.os.Parcelable
import ea.UuidFactory
import app.navigation.ParcelCreator
import java.util.UUID

class FolderId(override val raw: UUID) : AbstractId() {

    /**
     * Text is turned into a UUID by UuidFactory; malformed text is handled there, not here.
     */
    constructor(uuid: String) : this(UuidFactory.uuidFromString(uuid))

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class is final, so no subclass can slip past this type test.
        if (other !is FolderId) return false

        if (raw != other.raw) return false

        return true
    }

    override fun hashCode(): Int = raw.hashCode()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val mostSigBits = raw.mostSignificantBits
        val leastSigBits = raw.leastSignificantBits
        // The most significant long is written before the least significant; reading them in
        // another order yields a different UUID.
        dest.writeLong(mostSigBits)
        dest.writeLong(leastSigBits)
    }

    companion object {

        // The index selects the type built by the shared creator
        @JvmField
        @Suppress("UNCHECKED_CAST")
        val CREATOR: Parcelable.Creator<FolderId> = ParcelCreator(10) as Parcelable.Creator<FolderId>
    }
}
