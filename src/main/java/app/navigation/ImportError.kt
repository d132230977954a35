package app.navigation

import android.os.Parcel
import android.os.Parcelable
import app.measurement.ParcelCreators

/**
 * Why importing an image failed: Closed (unsupported format), Opened (the import failed),
 * Dismissed2 or BlankState4 (unknown). Each writes one placeholder int that its creator skips.
 */
sealed class ImportError : CreationEvent() {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(1)
}

object Dismissed2 : ImportError() {
    @JvmField val CREATOR = ParcelCreators(25)
}

object Opened : ImportError() {
    @JvmField val CREATOR = ParcelCreators(26)
}

object Closed : ImportError() {
    @JvmField val CREATOR = ParcelCreators(27)
}

object BlankState4 : ImportError() {
    @JvmField val CREATOR = ParcelCreators(28)
}
