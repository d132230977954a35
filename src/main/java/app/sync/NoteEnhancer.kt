/*
 * Turns detected notes into enhanced images. For each note, the engine renders an image, which is
 * flattened onto its background colour, saved under a fresh id and described by an
 * EnhancedNoteInfo. enhanceAll does this for every note. On any failure it passes the ids already
 * saved to ImageProcessor.processList, then rethrows.
 */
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
import app.imaging.DetectedNote
import kotlinx.coroutines.sync.Semaphore
import scan.Orientation
import timber.log.Timber

val concurrencyLimit: Semaphore = Semaphore(5)

suspend fun enhance(
    store: ImageRepository,
    result: NoteDetectionResult,
    captureImage: CaptureImage,
    note: DetectedNote,
    mode: DetectMode
): EnhancedNoteInfo {
    // This when is an expression, so adding a DetectMode without a branch fails to compile.
    val orientation = when (mode) {
        DetectMode.BACKGROUND_SEPARATION -> Orientation.PORTRAIT
        DetectMode.GEOMETRIC_ONLY -> Orientation.LANDSCAPE
    }
    Timber.d("Enhancing %s note %s", note.sizeClass.label, note.uuid)

    // A null from the engine becomes an IllegalArgumentException.
    val enhancedImage = requireNotNull(result.enhanceNote2(note.uuid, orientation, captureImage))

    coroutineContext.ensureActive()

    val contentImageUuid = NoteId()
    val image = enhancedImage.image
    val bitmap = Bitmap.createBitmap(
        image.width,
        image.height,
        image.config!!
    )
    // Filling first and then drawing the image over it makes transparent pixels take the
    // background colour.
    Canvas(bitmap).apply {
        drawColor(enhancedImage.backgroundColor)
        drawBitmap(image, 0f, 0f, null)
    }
    store.saveBitmap(contentImageUuid, bitmap)

    return EnhancedNoteInfo(
        engineUuid = note.uuid,
        contentImageUuid = contentImageUuid,
        backgroundColor = enhancedImage.backgroundColor,
        enhancementMethod = mode,
        sizeClass = note.sizeClass
    )
}

suspend fun enhanceAll(
    store: ImageRepository,
    result: NoteDetectionResult,
    captureImage: CaptureImage
): MutableMap<String, EnhancedNoteInfo> {
    val notes = result.notes
    // Keyed by engine uuid in insertion order, it holds whatever was saved so far, so cleanup can
    // find it.
    val generated = LinkedHashMap<String, EnhancedNoteInfo>(notes.size)
    try {
        coroutineScope {
            // Notes are enhanced one after another, and each entry is recorded as soon as its
            // image is saved.
            notes.map { note ->
                enhance(store, result, captureImage, note, DetectMode.BACKGROUND_SEPARATION)
                    .also { generated[it.engineUuid] = it }
            }
        }
    } catch (e: Exception) {
        Timber.d(
            "Note generation failed or was canceled, deleting %d/%d images",
            generated.values.size,
            notes.size
        )
        val uuids = generated.values.map { it.contentImageUuid }
        ImageProcessor.processList(store, uuids)
        throw e
    }
    return generated
}
