/*
 * A Parcelable holding a board id, a prompt flag and an optional auth code, with equality and
 * hashing over all three fields. withAuthCode makes a copy with a different code, and CREATOR
 * reads the object back through ParcelCreator2 type 16.
 */
package app.navigation

import android.os.Parcel
import android.os.Parcelable
import app.geo.ItemId

public class OcrArguments2(
    public val boardUuid: ItemId,
    public val promptForOcr: Boolean,
    public val authCode: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The order is board, then flag as an int, then the nullable string. This must match the reads
     * in ParcelCreator2 type 16, where readInt() != 0 turns the flag back into a boolean.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(boardUuid, flags)
        parcel.writeInt(if (promptForOcr) 1 else 0)
        parcel.writeString(authCode)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OcrArguments2) return false

        if (boardUuid != other.boardUuid) return false
        if (promptForOcr != other.promptForOcr) return false
        if (authCode != other.authCode) return false

        return true
    }

    override fun hashCode(): Int {
        // The fields are folded with a multiplier of 31 in declaration order, and a null auth code
        // adds 0.
        return (boardUuid.hashCode() * 31 + promptForOcr.hashCode()) * 31 + (authCode?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "Arguments(boardUuid=${boardUuid}, promptForOcr=${promptForOcr}, authCode=${authCode})"
    }

    public companion object {
        @JvmStatic
        public fun withAuthCode(source: OcrArguments2, authCode: String?): OcrArguments2 {
            return OcrArguments2(source.boardUuid, source.promptForOcr, authCode)
        }

        @Suppress("UNCHECKED_CAST")
        @JvmField
        public val CREATOR: Parcelable.Creator<OcrArguments2> =
            ParcelCreator2(16) as Parcelable.Creator<OcrArguments2>
    }
}
