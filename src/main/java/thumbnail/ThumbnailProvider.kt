package thumbnail

import android.graphics.Bitmap
import android.util.Size

/** A view that can draw what it shows as a thumbnail of the given size (the note editor's note). */
interface ThumbnailProvider {
    fun renderThumbnail(size: Size): Bitmap
}
