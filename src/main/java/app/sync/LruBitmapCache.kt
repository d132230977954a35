package app.sync

import android.graphics.Bitmap
import android.util.LruCache
import android.util.Size

/** Keeps recently rendered bitmaps, up to the bytes of [THUMBNAILS] ARGB images of the given size. */
class LruBitmapCache(size: Size) : LruCache<Any, Bitmap>(size.width * size.height * 4 * THUMBNAILS) {
    override fun sizeOf(key: Any, value: Bitmap) = value.allocationByteCount

    private companion object {
        const val THUMBNAILS = 8
    }
}
