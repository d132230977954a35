package media

import android.os.Parcel

/**
 * A media entry; app.parcel2.ParcelCreator(4) fills its fields from the parcel after construction.
 */
class MediaItem(parcel: Parcel) {
    var title: String? = null
    var scale = 0f
    var isSelected = false
    var caption: String? = null
    var width = 0
    var height = 0
}
