/*
 * Exposes the bytes behind a content URI, reopening it through the ContentResolver on every call.
 * The bytes pass through unchanged, so writeTo ignores format and quality.
 */
package app.notes

import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri
import com.quaranix.postit.azurebackend.model.AnnotatableImage
import okio.buffer
import okio.sink
import okio.source
import java.io.FileNotFoundException
import java.io.OutputStream

class UriImage(val resolver: ContentResolver, val uri: Uri) : AnnotatableImage {

    override fun readBytes(): ByteArray {
        val inputStream = resolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
        return inputStream.use { it.readBytes() }
    }

    override fun writeTo(outputStream: OutputStream, format: Bitmap.CompressFormat, quality: Int) {
        // Closing the okio sink also closes the caller's outputStream once copying ends.
        outputStream.sink().use { sink ->
            resolver.openInputStream(uri)?.let {
                it.source().buffer().use { source ->
                    source.readAll(sink)
                }
            } ?: throw FileNotFoundException(uri.toString())
        }
    }
}
