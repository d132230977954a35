package app.navigation

import android.os.Parcelable
import app.geo.ItemId

/** Arguments of the board screen. */
sealed class ImageData : Parcelable {
    abstract val boardUuid: ItemId
}
