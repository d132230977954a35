/*
 * invoke picks a loader by kind. Both loaders read through owner.imageRepository cast to
 * ImageRepository, and they return null when the note or the needed uuid is missing or the read
 * throws IOException.
 */
package app.noteeditor

import android.graphics.Bitmap
import app.content.ErrorReporter.Companion.logError
import app.sync.ImageRepository
import app.enhance.data.ImageSize
import app.note.NoteDetails
import java.io.IOException

/** Loads the base image (kind 0) or the drawing image (any other kind) of a note being edited. */
class NoteImageLoader(
    val note: NoteDetails?,
    val owner: NoteEditorViewModel,
    val kind: Int,
) {
    suspend operator fun invoke(): Bitmap? = when (kind) {
        0 -> loadBaseImage()
        else -> loadDrawingImage()
    }

    private suspend fun loadDrawingImage(): Bitmap? {
        val uuid = note?.editInfo?.drawingImageUuid ?: return null
        return try {
            (owner.imageRepository as ImageRepository).loadNoteEditDrawing(uuid)
        } catch (e: IOException) {
            logError(e, "Failed to log note drawing image")
            null
        }
    }

    private suspend fun loadBaseImage(): Bitmap? {
        return try {
            if (note == null) return null
            val imageUuid = note.editInfo?.imageUuid
            // An edit image uuid takes priority. Without one, the note's content image is loaded
            // at full size, and null is returned if that uuid is also missing.
            if (imageUuid == null) {
                val imageUUid = note.contentImageUuid ?: return null
                (owner.imageRepository as ImageRepository).loadBitmap(imageUUid, ImageSize.FULL, false)
            } else {
                (owner.imageRepository as ImageRepository).loadNoteEditImage(imageUuid)
            }
        } catch (e: IOException) {
            logError(e, "Failed to log note base image")
            null
        }
    }
}
