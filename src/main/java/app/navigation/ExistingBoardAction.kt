package app.navigation

import android.os.Parcel
import app.geo.ItemId
import app.measurement.ParcelCreators

/**
 * Board opened from the library to pick a note; the pick is returned under resultKey.
 */
data class ExistingBoardAction(
    override val boardUuid: ItemId,
    val resultKey: String,
) : BoardInput() {
    override fun describeContents() = 0

    // Read back by ParcelCreators(11) in this order.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(boardUuid, flags)
        parcel.writeString(resultKey)
    }

    companion object {
        @JvmField val CREATOR = ParcelCreators(11)
    }
}
