package app.board

import app.geo.FolderId

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import app.enhance.data.ImageSize
import app.geo.ImageOrientation
import app.geo.NoteId
import app.imaging.ImageStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.BufferedSink
import java.io.FileNotFoundException

/**
 * Writes the stored images of notes for export; [renderer] says where each image file is.
 */
class ImageExporter(val renderer: ImageStore) {

    /**
     * Decodes the full note image, turns it to [orientation] and writes it to [sink] in [format].
     */
    suspend fun render(
        noteImage: NoteId,
        orientation: ImageOrientation,
        sink: BufferedSink,
        format: Bitmap.CompressFormat,
        quality: Int,
    ) = withContext(Dispatchers.IO) {
        val file = renderer.noteImageFile(noteImage, ImageSize.FULL)
        val bitmap = BitmapFactory.decodeFile(file.path)
            ?: throw FileNotFoundException("No note image $file")
        val matrix = Matrix()
        when (orientation) {
            ImageOrientation.UP_MIRRORED, ImageOrientation.DOWN_MIRRORED,
            ImageOrientation.LEFT_MIRRORED, ImageOrientation.RIGHT_MIRRORED -> matrix.postScale(-1f, 1f)
            else -> {}
        }
        when (orientation) {
            ImageOrientation.RIGHT, ImageOrientation.RIGHT_MIRRORED -> matrix.postRotate(90f)
            ImageOrientation.DOWN, ImageOrientation.DOWN_MIRRORED -> matrix.postRotate(180f)
            ImageOrientation.LEFT, ImageOrientation.LEFT_MIRRORED -> matrix.postRotate(270f)
            else -> {}
        }
        val turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        turned.compress(format, quality, sink.outputStream())
        sink.flush()
    }

    /** The EXIF orientation code of a capture's image (1, upright, when it has none). */
    suspend fun readCaptureOrientation(id: FolderId): Int = withContext(Dispatchers.IO) {
        android.media.ExifInterface(renderer.imageFile(id).path).getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, android.media.ExifInterface.ORIENTATION_NORMAL)
    }
}
