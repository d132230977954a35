/*
 * A Parcelable pairing a SyncId with an optional Screenshot, with equality over both fields. The
 * screenshot is written inline after a presence flag, and ParcelCreator2 type 18 reads that flag
 * before deciding whether to call Screenshot.CREATOR.
 */
package app.navigation

import android.os.Parcel
import android.os.Parcelable
import app.geo.SyncId

public class ScreenshotArguments(
    public val uuid: SyncId,
    public val screenshot: Screenshot?,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(uuid, flags)
        // A flag of 0 means null and nothing more follows. A flag of 1 means the screenshot's own
        // fields follow, written without a class header, so the reader must call
        // Screenshot.CREATOR directly.
        if (screenshot == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            screenshot.writeToParcel(parcel, flags)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScreenshotArguments) return false

        if (uuid != other.uuid) return false
        if (screenshot != other.screenshot) return false

        return true
    }

    override fun hashCode(): Int {
        // A null screenshot adds 0 to the uuid's hash multiplied by 31.
        return uuid.hashCode() * 31 + (screenshot?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "Arguments(uuid=${uuid}, screenshot=${screenshot})"
    }

    public companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        public val CREATOR: Parcelable.Creator<ScreenshotArguments> =
            ParcelCreator2(18) as Parcelable.Creator<ScreenshotArguments>
    }
}
