package app.sync

import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri
import app.content.MemoryCacheHolder
import app.content.OrientedBitmap
import com.quaranix.postit.capture.CaptureImage

// ImageLoader members that wait on UriImageSource (another version of BitmapLoader) and
// OrientedRequest (no file); move them back into ImageLoader as those land.

suspend fun ImageLoader.loadCaptureImage(
    uri: Uri,
): CaptureImage? {
    val source = UriImageSource(
        uri = uri,
    )
    return dispatcher.submit(
        group = source,
        task = source::fetch,
        fetch = { cache.cache.get(source) },
    )?.value
}

suspend fun ImageLoader.loadImage(
    uri: Uri,
    lowRam: Boolean,
    maxWidth: Int,
    maxHeight: Int,
): OrientedBitmap? {
    val source = OrientedRequest(
        uri = uri,
        lowRam = lowRam,
        maxWidth = maxWidth,
        maxHeight = maxHeight,
    )
    return dispatcher.submit(
        group = source,
        task = source::fetch,
        fetch = { cache.cache.get(source) },
    )?.value
}
