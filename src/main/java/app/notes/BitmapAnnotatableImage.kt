/*
 * Presents an in-memory Bitmap as an AnnotatableImage. It can return the image as PNG bytes in
 * memory or encode it straight into a caller's stream in the caller's format and quality.
 */
package app.notes

import android.graphics.Bitmap
import app.util.describe
import com.quaranix.postit.azurebackend.model.AnnotatableImage
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream

internal class BitmapAnnotatableImage(
    val bitmap: Bitmap,
) : AnnotatableImage {
    /**
     * PNG is lossless, so the quality argument of 0 has no effect on the bytes produced.
     */
    override fun readBytes(): ByteArray = ByteArrayOutputStream().use { stream ->
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream)
        stream.toByteArray()
    }

    override fun writeTo(outputStream: OutputStream, format: Bitmap.CompressFormat, quality: Int) {
        // compress returns false when encoding fails, and that is raised as an IOException
        // carrying a description of the bitmap.
        if (!bitmap.compress(format, quality, outputStream)) {
            throw IOException("Could not encode image, perhaps it's too big for the format? ${bitmap.describe()}")
        }
    }
}
