/*
 * Writes a file through a caller-supplied writer, then checks its first bytes for a JPEG header. A
 * failed write deletes the file and rethrows. A non-JPEG result removes the file and throws
 * InvalidCaptureImageTypeException naming the detected type.
 */
package app.sync

import android.graphics.BitmapFactory
import app.imaging.ImageStore
import com.quaranix.postit.persistence.InvalidCaptureImageTypeException
import java.io.EOFException
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import okio.BufferedSink
import okio.ByteString.Companion.decodeHex
import okio.buffer
import okio.sink
import okio.source

suspend fun CoroutineScope.ImageFileValidator(
    file: File,
    writeContents: suspend (BufferedSink) -> Unit,
    store: ImageStore
) {
    file.parentFile?.mkdirs()
    try {
        val sink = file.sink().buffer()
        sink.use { writeContents(it) }
    } catch (e: Throwable) {
        // Catching Throwable also covers cancellation, so no partial file is left behind.
        file.delete()
        throw e
    }
    // Stops before validation if the coroutine was cancelled during the write.
    ensureActive()
    file.source().buffer().use { source ->
        // JPEG files start with the bytes FF D8 FF
        val isJpeg = try {
            listOf("ffd8ff".decodeHex()).any { header ->
                source.peek().readByteString(header.size.toLong()) == header
            }
        } catch (e: EOFException) {
            // A file shorter than the three header bytes counts as not JPEG.
            false
        }
        if (!isJpeg) {
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // A bounds-only decode fills outMimeType for the error message without allocating
            // pixels.
            BitmapFactory.decodeStream(source.inputStream(), null, options)
            val imageType = options.outMimeType ?: "unknown"
            com.google.android.gms.internal.measurement.ResourceUtils.deleteRecursively(file)
            throw InvalidCaptureImageTypeException("Unsupported image type: $imageType")
        }
    }
}
