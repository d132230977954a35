/*
 * Writes a board's images into its archive. Capture, note and edit images are read from the files
 * that the exporter's renderer points to, and the preview and thumbnail bitmaps are compressed to
 * PNG. Each image then goes through one write step, which offers it to the store and only then
 * copies it into a zip entry.
 */
package app.images

import android.graphics.Bitmap
import app.board.ImageExporter
import app.enhance.data.ImageSize
import app.geo.FolderId
import app.geo.ItemId
import app.geo.NoteId
import app.geo.ResourceId
import app.geo.TagId
import archive.ArchiveStore
import archive.ImageCopier
import archive.ImageRenderer
import archive.ZipWriter
import java.io.File
import okio.Buffer
import okio.source

/**
 * The images of one board's archive: the stored capture, note and edit images that [exporter]'s
 * store holds, and the board rendered as preview ([renderedImages]) and thumbnail ([thumbnailImage]).
 */
class BoardImages(
    private val exporter: ImageExporter,
    private val renderedImages: Bitmap,
    private val thumbnailImage: Bitmap,
) : ImageRenderer {

    override fun writeCaptureImage(id: FolderId, store: ArchiveStore, archive: ZipWriter, entryName: String, onWritten: (ImageCopier) -> Unit) =
        writeFile(exporter.renderer.imageFile(id), store, archive, entryName, onWritten)

    /**
     * Only the FULL-size note image is archived, not the scaled copies.
     */
    override fun writeNoteImage(id: NoteId, store: ArchiveStore, archive: ZipWriter, entryName: String, onWritten: (ImageCopier) -> Unit) =
        writeFile(exporter.renderer.noteImageFile(id, ImageSize.FULL), store, archive, entryName, onWritten)

    override fun writeNoteEditImage(id: ResourceId, store: ArchiveStore, archive: ZipWriter, entryName: String, onWritten: (ImageCopier) -> Unit) =
        writeFile(exporter.renderer.noteEditImageFile(id), store, archive, entryName, onWritten)

    override fun writeNoteEditDrawing(id: TagId, store: ArchiveStore, archive: ZipWriter, entryName: String, onWritten: (ImageCopier) -> Unit) =
        writeFile(exporter.renderer.noteEditDrawingFile(id), store, archive, entryName, onWritten)

    /**
     * PNG is lossless, so the quality of 100 has no effect. The entry name is fixed, so an archive
     * holds one preview under that name.
     */
    override fun writePreviewImage(id: ItemId, store: ArchiveStore, archive: ZipWriter, onWritten: (ImageCopier) -> Unit) =
        write(Buffer().also { renderedImages.compress(Bitmap.CompressFormat.PNG, 100, it.outputStream()) }, store, archive, "sheet-preview.png", onWritten)

    override fun writeThumbnailImage(id: ItemId, store: ArchiveStore, archive: ZipWriter, onWritten: (ImageCopier) -> Unit) =
        write(Buffer().also { thumbnailImage.compress(Bitmap.CompressFormat.PNG, 100, it.outputStream()) }, store, archive, "sheet-thumbnail.png", onWritten)

    // An image that the store does not hold is left out.
    private fun writeFile(file: File, store: ArchiveStore, archive: ZipWriter, entryName: String, onWritten: (ImageCopier) -> Unit) {
        // When the file is missing, nothing is written and onWritten is not called. Otherwise the
        // file is read fully into a buffer before write runs.
        if (file.exists()) write(Buffer().also { data -> file.source().use { data.writeAll(it) } }, store, archive, entryName, onWritten)
    }

    private fun write(data: Buffer, store: ArchiveStore, archive: ZipWriter, entryName: String, onWritten: (ImageCopier) -> Unit) {
        // The store decides whether the image goes in: when addOrUpdateFile returns false, no zip
        // entry is opened and onWritten is not called.
        if (store.addOrUpdateFile(entryName, null, data)) {
            val (sink, entry) = archive.openEntry(entryName)
            // use closes the entry's sink even if the copy throws, so onWritten runs only after a
            // completed copy.
            sink.use { it.writeAll(data) }
            onWritten(ImageCopier(entry))
        }
    }
}
