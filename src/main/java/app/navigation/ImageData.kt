package app.navigation

import android.os.Parcelable
import app.geo.ItemId

/** Arguments of the board screen. */
abstract class ImageData : Parcelable {
    abstract val boardUuid: ItemId
}
