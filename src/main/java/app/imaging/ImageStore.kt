package app.imaging

import android.content.Context
import app.enhance.data.ImageSize
import app.geo.ClientId
import app.geo.FolderId
import app.geo.NoteId
import app.geo.ResourceId
import app.geo.TagId
import app.paths.captureImageFileName
import app.paths.noteEditDrawingFileName
import app.paths.noteEditImageFileName
import app.paths.noteImageFileName
import java.io.File

/**
 * Where the images of captures, notes and OCR requests are kept on this device: captures under
 * the cache directory (the system may remove them), note images and OCR debug images under the
 * files directory. The same names as in a Post-it archive are used.
 */
class ImageStore(private val context: Context) {

    private fun directory(root: File, name: String): File = File(root, name).also { it.mkdirs() }

    fun imageFile(id: FolderId): File =
        File(directory(context.cacheDir, "captures"), captureImageFileName(id))

    /** The FULL image is the one stored; smaller sizes are scaled copies next to it. */
    fun noteImageFile(id: NoteId, size: ImageSize): File {
        val name = if (size == ImageSize.FULL) noteImageFileName(id) else "note-$id-${size.name.lowercase()}.jpg"
        return File(directory(context.filesDir, "notes"), name)
    }

    /** The image and the drawing a note edit was made of, next to the note images. */
    fun noteEditImageFile(id: ResourceId): File = File(directory(context.filesDir, "notes"), noteEditImageFileName(id))

    fun noteEditDrawingFile(id: TagId): File = File(directory(context.filesDir, "notes"), noteEditDrawingFileName(id))

    fun ocrDebugImage(id: ClientId): File =
        File(directory(context.filesDir, "ocr-debug"), "ocr-$id.png")
}
