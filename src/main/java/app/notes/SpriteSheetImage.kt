/*
 * Ties a rendered sprite sheet to the render that produced it. writeTo takes the sheet's busy
 * flag, the same flag render holds while drawing, and checks that the sheet's version still
 * matches, so it never encodes a bitmap that has since been drawn over.
 */
package app.notes

import android.graphics.Bitmap
import app.util.describe
import com.quaranix.postit.azurebackend.model.AnnotatableImage
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.ConcurrentModificationException

class SpriteSheetImage(val sheet: SpriteSheet, val version: Long) : AnnotatableImage {
    override fun readBytes(): ByteArray {
        ByteArrayOutputStream().use { outputStream ->
            sheet.bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream)
            return outputStream.toByteArray()
        }
    }

    override fun writeTo(outputStream: OutputStream, format: Bitmap.CompressFormat, quality: Int) {
        if (!sheet.busy.compareAndSet(false, true)) {
            throw ConcurrentModificationException()
        }
        try {
            // An image taken at version 2 fails here once a later render has raised the sheet to
            // 3.
            check(sheet.version == version) { "Sprite sheet was modified" }
            if (!sheet.bitmap.compress(format, quality, outputStream)) {
                throw IOException("Could not encode image, perhaps it's too big for the format? " + sheet.bitmap.describe())
            }
        } finally {
            sheet.busy.set(false)
        }
    }
}
