package app.imaging

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import app.content.FileTarget
import app.enhance.data.ImageSize
import app.geo.ClientId
import app.geo.FolderId
import app.geo.ItemId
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

    /** The directories of the note images (note edits' images and drawings with them), captures and board drawings. */
    fun noteImageDirectory(): File = directory(context.filesDir, "notes")

    fun captureDirectory(): File = directory(context.cacheDir, "captures")

    fun boardThumbnailDirectory(): File = directory(context.cacheDir, "boards")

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

    /** The OCR debug image of a request, or null when none was kept. */
    fun fetch(id: ClientId): Bitmap? = BitmapFactory.decodeFile(ocrDebugImage(id).path)

    /** The rendered image of a board at the target's size (plus [suffix] for a variant). */
    fun exportFile(target: FileTarget, suffix: String?): File =
        File(directory(context.cacheDir, "boards"), "board-${target.boardUuid}-${target.size.width}x${target.size.height}${suffix ?: ""}.png")

    /** A board widget's drawing of its board as the board stood at [version] (its last change). */
    fun widgetFile(widgetId: Int, version: Long): File =
        File(directory(context.cacheDir, "widgets"), "widget-$widgetId-$version.png")

    /** Every drawing kept for the widget. */
    fun widgetFiles(widgetId: Int): List<File> =
        directory(context.cacheDir, "widgets").listFiles { file -> file.name.startsWith("widget-$widgetId-") }.orEmpty().toList()

    /** Deletes every rendered image of a board. */
    fun clear(boardUuid: ItemId) {
        directory(context.cacheDir, "boards").listFiles { file -> file.name.startsWith("board-$boardUuid-") }?.forEach { it.delete() }
    }

    /** The uri of a note's image in the given size, or null when that size was not made yet. */
    fun deleteFiles(id: NoteId, size: ImageSize): Uri? = noteImageFile(id, size).takeIf { it.exists() }?.let(Uri::fromFile)

    /**
     * Removes the image files the ids name (a note's image in every size, a capture, a note edit's
     * image or drawing): the images of notes whose making failed or that were replaced.
     */
    fun saveImages(notes: List<Any>, captures: Iterable<Any>, editImages: Iterable<Any>) {
        for (id in notes + captures + editImages) {
            when (id) {
                is NoteId -> ImageSize.values().forEach { noteImageFile(id, it).delete() }
                is FolderId -> imageFile(id).delete()
                is ResourceId -> noteEditImageFile(id).delete()
                is TagId -> noteEditDrawingFile(id).delete()
            }
        }
    }
}
