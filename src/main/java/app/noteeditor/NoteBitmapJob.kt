/*
 * Renders a note layer into a new ARGB_8888 bitmap and writes bitmaps to files. renderBitmap maps
 * note coordinates onto the pixel size and rotates about the centre. It then paints the background
 * colour, the optional image through the layer, and the draw layer on top, in that order, so later
 * content covers earlier content. saveBitmap compresses on the given dispatcher and deletes the
 * file if writing fails.
 */
package app.noteeditor

import android.graphics.Bitmap
import android.graphics.Canvas
import app.drawing.DrawLayer
import app.drawing.NoteLayer
import app.geo.SizeClass
import com.quaranix.postit.feature.noteeditor.NoteEditorView
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okio.buffer
import okio.sink

suspend fun renderBitmap(
    width: Int,
    height: Int,
    sizeClass: SizeClass,
    layer: NoteLayer,
    backgroundColor: Int,
    image: Bitmap?,
    bounds: SizeClass,
    view: NoteEditorView,
    drawLayer: DrawLayer,
): Bitmap {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val graphics = Canvas(bitmap)
    // Scales note-space units to output pixels, so the note size fills the width and height of the
    // bitmap.
    graphics.scale(width / sizeClass.size.width, height / sizeClass.size.height)
    // The canvas moves to the centre of the target, rotates by the layer rotation (converted from
    // radians to degrees), and then moves back by half the layer's own size. This centres the
    // rotated layer in the output.
    graphics.translate(sizeClass.size.width / 2f, sizeClass.size.height / 2f)
    graphics.rotate(Math.toDegrees(layer.rotation.toDouble()).toFloat())
    graphics.translate(-layer.sizeClass.size.width / 2f, -layer.sizeClass.size.height / 2f)

    graphics.drawColor(backgroundColor)

    if (image != null) {
        layer.draw(graphics, bounds, image, view.snapshotPaint)
    }
    drawLayer.draw(graphics)
    return bitmap
}

suspend fun saveBitmap(
    file: File,
    image: Bitmap,
    outputFormat: Bitmap.CompressFormat,
    quality: Int,
    dispatcher: CoroutineDispatcher,
) {
    // Missing parent directories are created first, so the sink can open the file.
    file.parentFile?.mkdirs()
    try {
        // use closes the buffered sink after compression, including when it throws.
        file.sink().buffer().use {
            withContext(dispatcher) {
                image.compress(outputFormat, quality, it.outputStream())
            }
        }
    } catch (error: Throwable) {
        // Any failure removes the partly written file and then rethrows, so no truncated image is
        // left behind.
        file.delete()
        throw error
    }
}
