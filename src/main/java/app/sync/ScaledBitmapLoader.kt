/*
 * Loads a note's full-size image. If either side exceeds the size limit for the target size, the
 * image is scaled down, cached under uri unless skipCache is set, and written to file. The
 * dispatcher lock is held for the whole load and is released in finally, so it is also freed on an
 * early null return or an exception.
 */
package app.sync

import android.graphics.Bitmap
import android.net.Uri
import app.enhance.data.ImageSize
import app.geo.NoteId
import java.io.File

class ScaledBitmapLoader(
    private val loader: ImageRepository,
    private val source: NoteId,
    private val targetSize: ImageSize,
    private val skipCache: Boolean,
    private val uri: Uri,
    private val file: File
) {
    suspend fun load(): Bitmap? {
        loader.dispatcher.lock()
        try {
            val bitmapLoader = loader.bitmapLoader
            val masterFile = loader.store.loadNoteFile(source, ImageSize.FULL)
            val masterUri = Uri.fromFile(masterFile)
            val bitmap = bitmapLoader.loadBitmap(masterUri) ?: return null

            // Oversized images are scaled down and the scaled copy is written to the target file
            if (bitmap.width > BooleanStrings.sizeLimit(targetSize) ||
                bitmap.height > BooleanStrings.sizeLimit(targetSize)
            ) {
                val scaled = ThumbnailScaler.scale(bitmap, targetSize)
                // If the scaler returns the same bitmap, caching and writing are skipped and that
                // bitmap is returned unchanged.
                if (scaled != bitmap) {
                    if (!skipCache) bitmapLoader.cacheBitmap(uri, scaled)
                    BitmapUtils.compress(scaled, BitmapUtils.compressFormat(), 90, file)
                }
                return scaled
            }
            return bitmap
        } finally {
            loader.dispatcher.unlock()
        }
    }
}
