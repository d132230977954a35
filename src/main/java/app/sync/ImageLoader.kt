/*
 * Loads bitmaps from content Uris through a dispatcher that checks a shared memory cache, and lets
 * callers seed that cache with bitmaps they already hold.
 */
package app.sync

import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri
import app.content.MemoryCacheHolder
import app.content.OrientedBitmap
import com.quaranix.postit.capture.CaptureImage

class ImageLoader(
    val resolver: ContentResolver,
    val cache: MemoryCacheHolder,
) {

    /**
     * The thread limit equals the number of processors the runtime reports.
     */
    val dispatcher = ImageRequestDispatcher(maxThreads = Runtime.getRuntime().availableProcessors())

    fun cacheBitmap(
        uri: Uri,
        bitmap: Bitmap,
    ) {
        // lowRam is true only for RGB_565 bitmaps and both bounds are Int.MAX_VALUE, so this key
        // has the same fields as one a loadBitmap call with that flag and default bounds builds.
        val source = SimpleUriSource(
            uri = uri,
            lowRam = bitmap.config == Bitmap.Config.RGB_565,
            maxWidth = Int.MAX_VALUE,
            maxHeight = Int.MAX_VALUE,
        )
        val result = SimpleBitmapResult(
            bitmap = bitmap,
        )
        cache.cache.put(source, result)
    }

    suspend fun loadBitmap(
        uri: Uri,
        lowRam: Boolean = true,
        maxWidth: Int = Int.MAX_VALUE,
        maxHeight: Int = Int.MAX_VALUE,
    ): Bitmap? {
        val source = SimpleUriSource(
            uri = uri,
            lowRam = lowRam,
            maxWidth = maxWidth,
            maxHeight = maxHeight,
        )
        return dispatcher.submit(
            group = source,
            task = { source.loadBitmap(resolver) },
            fetch = { cache.cache.get(source) },
        )?.unwrap() as Bitmap?
    }
}
