package app.sync

import android.graphics.Bitmap
import android.graphics.Canvas
import com.quaranix.postit.capture.CaptureImage
import com.quaranix.postit.capture.NoteDetectionResult
import app.note.DetectMode
import java.util.LinkedHashMap
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import app.geo.NoteId
import app.enhance.data.EnhancedNoteInfo
import scan.Note
import scan.Orientation

val concurrencyLimit: dq.j_2 = dq.k_2.a(5)

suspend fun enhance(
    store: NoteImageStore,
    result: NoteDetectionResult,
    captureImage: CaptureImage,
    note: Note,
    mode: DetectMode
): EnhancedNoteInfo {
    val orientation = when (mode) {
        DetectMode.PORTRAIT -> Orientation.PORTRAIT
        DetectMode.LANDSCAPE -> Orientation.LANDSCAPE
    }
    // Logs the size label and uuid of the note being enhanced.
    yq.c_2.a.c("Enhancing %s note %s", note.sizeClass.label, note.uuid)

    val enhancedImage = result.enhanceNote(note.uuid, orientation, captureImage)

    // Stops here if the caller was cancelled during enhancement, before a new image id is made and
    // a bitmap is stored.
    coroutineContext.ensureActive()

    val contentImageUuid = NoteId()
    val image = enhancedImage.bitmap
    // The copy keeps the enhanced image's size and config; a null config throws here.
    val bitmap = Bitmap.createBitmap(
        image.width,
        image.height,
        image.config!!
    )
    Canvas(bitmap).apply {
        // Fills with the border color first so any transparent pixels of the enhanced image show
        // the border, not black.
        drawColor(enhancedImage.borderColor)
        drawBitmap(image, 0f, 0f, null)
    }
    store.saveBitmap(contentImageUuid, bitmap)

    return EnhancedNoteInfo(
        noteId = note.uuid,
        contentImageUuid = contentImageUuid,
        borderArgb = enhancedImage.borderColor,
        mode = mode,
        sizeClass = note.sizeClass
    )
}

suspend fun enhanceAll(
    store: NoteImageStore,
    result: NoteDetectionResult,
    captureImage: CaptureImage
): MutableMap<NoteId, EnhancedNoteInfo> {
    val notes = result.notes
    // Sized to the note count and keeps insertion order, so the map follows the order of
    // result.notes.
    val generated = LinkedHashMap<NoteId, EnhancedNoteInfo>(notes.size)
    // If any note fails or the scope is cancelled, images already saved are deleted so none are
    // left without a map entry.
    try {
        coroutineScope {
            notes.map { note ->
                enhance(store, result, captureImage, note, DetectMode.PORTRAIT)
                    .also { generated[it.contentImageUuid] = it }
            }
        }
    } catch (e: Exception) {
        yq.c_2.a.c(
            "Note generation failed or was canceled, deleting %d/%d images",
            generated.values.size,
            notes.size
        )
        val uuids = generated.values.map { it.contentImageUuid }
        store.processList(uuids)
        // Rethrown so callers still see the failure or cancellation.
        throw e
    }
    return generated
}
