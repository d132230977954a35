package app.navigation

import android.os.Parcelable
import app.geo.ItemId

/** Arguments of the board screen. */
sealed class BoardInput : Parcelable {
    abstract val boardUuid: ItemId
}
