/*
 * Imports a picked image as a new board and produces one image per detected note. importCapture is
 * a cold flow: it copies the image into the capture repository in a transaction, then, holding
 * importMutex, loads it, detects notes, generates note images and creates the board. It reports
 * progress at 0, 0.3, 0.6, 0.95 and 1.0 before the completion event. launchNoteImageGeneration
 * starts one coroutine per note; each generates its image on noteImageMutex and writes it into a
 * map shared by the callers.
 */
package app.library

import android.net.Uri
import app.content.ErrorReporter
import app.data.CaptureRepository
import app.data.generateNoteImage
import app.data.generateNoteImages
import app.data.noteImageMutex
import app.ids.BoardId
import app.images.NoteImage
import app.imaging.DetectedNote
import app.note.DetectMode
import app.trace.Tracing
import app.util.randomUuid
import com.quaranix.postit.capture.CaptureImage
import com.quaranix.postit.capture.NoteDetectionResult
import com.quaranix.postit.persistence.InvalidCaptureImageTypeException
import java.io.FileNotFoundException
import java.io.IOException
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Imports the image behind [uri] into a new board, emitting progress and
 * the final outcome. Detection and board creation run under the importer's lock.
 */
internal fun CaptureImporter.importCapture(uri: Uri): Flow<ImportEvent> = flow {
    // The id is chosen before any work, so every event for this import carries the same board id,
    // failure events included.
    val boardId = BoardId(randomUuid())
    val startedAt = Instant.now()
    val trace = Tracing.trace
    emit(ImportProgress(boardId, null, 0.0f, startedAt))

    // Only invalid-type and IO failures are reported and turned into events that end the flow; any
    // other exception reaches the collector.
    val captureId = try {
        captureRepository.withTransaction { copyImageFrom(uri) }
    } catch (e: InvalidCaptureImageTypeException) {
        ErrorReporter.report(e)
        emit(ImportInvalidType(boardId))
        return@flow
    } catch (e: IOException) {
        ErrorReporter.report(e)
        emit(ImportIoFailed(boardId))
        return@flow
    }
    trace.split("importedData")
    emit(ImportProgress(boardId, null, 0.3f, startedAt))

    // Held across detection, generation and board creation, so concurrent imports do these steps
    // one at a time; returning inside still releases the lock.
    importMutex.withLock {
        val captureImage = captureRepository.getCaptureImage(captureId)
        // A missing image ends the flow with ImportFailed and is not passed to ErrorReporter.
        if (captureImage == null) {
            emit(ImportFailed(boardId, FileNotFoundException("Capture image not found")))
            return@flow
        }
        trace.split("prepareImage")
        val detection = withContext(Dispatchers.Default) { detectNotes(captureImage) }
        trace.split("detectNotes")
        emit(ImportProgress(boardId, null, 0.6f, startedAt))
        val noteImages = generateNoteImages(captureRepository, detection.result, captureImage)
        trace.split("generateNoteImages")
        emit(ImportProgress(boardId, null, 0.95f, startedAt))
        boardRepository.createBoard(
            boardId,
            null,
            captureId,
            captureImage,
            noteImages,
            detection.result,
            detection.durationMillis,
            startedAt,
        )
        trace.split("createBoard")
    }

    emit(ImportProgress(boardId, null, 1.0f, startedAt))
    // Runs after the lock is released, so waiting imports are not held up by thumbnail work.
    captureRepository.ensureBoardThumbnailGenerated(boardId)
    trace.split("ensureBoardThumbnailGenerated")
    emit(ImportCompleted(boardId))
    trace.finish()
}

/**
 * Generates the image of a single detected note and stores it in [noteImages].
 * If the scope was cancelled meanwhile, the generated image is deleted instead.
 */
internal fun CoroutineScope.launchNoteImageGeneration(
    captureRepository: CaptureRepository,
    result: NoteDetectionResult,
    image: CaptureImage,
    note: DetectedNote,
    noteImages: LinkedHashMap<Any, NoteImage>,
): Job = launch {
    noteImageMutex.withLock {
        val noteImage = generateNoteImage(captureRepository, result, image, note, DetectMode.BACKGROUND_SEPARATION)
        // Checks whether this job was cancelled during generation; if so, the file is deleted so
        // that no note image is left outside the map.
        if (isActive) {
            noteImages[noteImage.id] = noteImage
        } else {
            Timber.d("Scope not active, deleting note image")
            captureRepository.deleteNoteImages(listOf(noteImage.file))
        }
    }
}
