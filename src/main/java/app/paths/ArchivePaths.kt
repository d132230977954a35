@file:JvmName("ArchivePaths")

package app.paths

import app.geo.ClientId
import app.geo.FolderId
import app.geo.ItemId
import app.geo.NoteId
import app.geo.ResourceId
import app.geo.TagId

// Entry names inside a Post-it archive; the reader and the writer address entries by these.
// The capture image and the capture JSON differ only in their extension.

fun boardFileName(id: ItemId): String = "sheet-$id.json"

fun captureFileName(id: FolderId): String = "capture-$id.json"

fun captureImageFileName(id: FolderId): String = "capture-$id.jpg"

fun ocrRequestFileName(id: ClientId): String = "ocr-$id.json"

fun noteImageFileName(id: NoteId): String = "note-$id-enhanced.jpg"

fun noteEditImageFileName(id: ResourceId): String = "edit-$id.png"

fun noteEditDrawingFileName(id: TagId): String = "edit-drawing-$id.png"
