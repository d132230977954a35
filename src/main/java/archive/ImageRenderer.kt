package archive

import app.geo.FolderId
import app.geo.ItemId
import app.geo.NoteId
import app.geo.ResourceId
import app.geo.TagId

/**
 * Writes the images of a board archive. Each call writes the named entry into [archive] only when
 * it has that image, consulting the store first, and hands the written entry to onWritten; an image it does
 * not have is left out of the archive.
 */
interface ImageRenderer {
    fun writeCaptureImage(id: FolderId, store: ArchiveStore, archive: ZipWriter, entryName: String, onWritten: (ImageCopier) -> Unit)

    fun writeNoteImage(id: NoteId, store: ArchiveStore, archive: ZipWriter, entryName: String, onWritten: (ImageCopier) -> Unit)

    fun writeNoteEditImage(id: ResourceId, store: ArchiveStore, archive: ZipWriter, entryName: String, onWritten: (ImageCopier) -> Unit)

    fun writeNoteEditDrawing(id: TagId, store: ArchiveStore, archive: ZipWriter, entryName: String, onWritten: (ImageCopier) -> Unit)

    /** The preview goes to sheet-preview.png (see PreviewImageWriter). */
    fun writePreviewImage(id: ItemId, store: ArchiveStore, archive: ZipWriter, onWritten: (ImageCopier) -> Unit)

    /** The thumbnail goes to sheet-thumbnail.png (see PreviewImageWriter). */
    fun writeThumbnailImage(id: ItemId, store: ArchiveStore, archive: ZipWriter, onWritten: (ImageCopier) -> Unit)
}
