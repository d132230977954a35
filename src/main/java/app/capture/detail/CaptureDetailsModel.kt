/*
 * The model behind the capture details screen finds a capture in the store, finds the note under a
 * tap, and adds, moves or deletes the capture's notes. Each edit holds resultMutex and rebuilds a
 * NoteDetectionResult from the capture's stored data. It changes that result, then writes the note
 * rows and the result's JSON in one transaction on the IO dispatcher. After that it marks the
 * board dirty through refreshCapture. The capture image is loaded once and shared by detection and
 * by the edits that cut out note pictures.
 */
package app.capture.detail

import app.content.ParcelableUuid2
import app.geo.BoardGridMode
import app.geo.FolderId
import app.geo.Quadrilateral
import app.geo.SyncId
import app.note.Capture
import app.notes.OcrService
import app.notes2.CaptureQuery
import app.notes2.toBlob
import app.scope.ComponentOwner
import app.sync.CaptureStore
import app.sync.ImageRepository
import app.sync.NoteRepository as BoardRepository
import app.sync.enhance
import app.telemetry.PerformanceTracer
import app.tracing.ArchiveTransaction as RenderTrace
import app.tracing.NoopRenderTrace
import app.content.ErrorReporter as DevLog
import app.note.DetectMode
import app.geo.ItemId
import com.quaranix.postit.capture.CaptureImage
import com.quaranix.postit.capture.NoteDetectionResult
import com.quaranix.postit.capture.SuggestedNote
import com.quaranix.postit.persistence.settings.SettingsRepository
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

public class CaptureDetailsModel(
	val applicationScope: CoroutineScope,
	private val imageRepository: ImageRepository,
	private val boardRepository: BoardRepository,
	private val captureStore: CaptureStore?,
	private val captureUuid: FolderId,
	private val settingsRepository: SettingsRepository,
	private val noteTextRecognizer: OcrService,
) : ComponentOwner() {
	// Serialises the changes to the detection result so each one reads what the previous one wrote.
	private val resultMutex = Mutex()

	// Started on first use, which only happens after a capture has been found.
	private val lazyDetector: Lazy<Deferred<CaptureImage?>> = lazy {
		// Loading runs in applicationScope, so cancelling one caller does not cancel the shared
		// load; a null image makes detection and edits return early.
		applicationScope.async { imageRepository.loadCaptureImage(captureUuid) }
	}

	/**
	 * Waits for the boards flow to emit once before looking the capture up, and gives null when
	 * there is no store or no capture for captureUuid.
	 */
	suspend fun loadCapture(): Capture? {
		boardRepository.boards.first()
		return withContext(Dispatchers.Default) {
			captureStore?.findCapture(captureUuid)
		}
	}

	/**
	 * Gives the selection and the corners to show for a tap at (x, y), or null when the capture or
	 * its image is missing.
	 */
	public suspend fun detectNote(x: Float, y: Float): Pair<CaptureSelection, Quadrilateral>? {
		boardRepository.boards.first()
		val preloadedCapture = loadCapture() ?: return null

		val detectionResult = withContext(Dispatchers.Default) {
			NoteDetectionResult(preloadedCapture.noteDetectionResult)
		}

		val captureImage = lazyDetector.value.await() ?: return null

		// When no tracer is set, the problem is reported and a no-op trace is used, so detection
		// still runs.
		val trace: RenderTrace = PerformanceTracer.implementation?.newTrace("CaptureDetailsModelImpl", "detectNote", true)
			?: run {
				DevLog.report(IllegalStateException("No implementation has been set yet"))
				NoopRenderTrace
			}

		val note = try {
			// Search near (x, y) off the caller's dispatcher; the search is cancelled along with the caller.
			val deferredNote = GlobalScope.async(coroutineContext + Dispatchers.Default) {
				detectionResult.findSuggestedNote(x, y, captureImage)
			}
			try {
				deferredNote.await()
			} catch (e: CancellationException) {
				deferredNote.cancel()
				throw e
			}
		} catch (e: Throwable) {
			try {
				trace.onError(e)
				throw e
			} finally {
				trace.stop()
			}
		}
		trace.stop()

		// With no suggested note near the tap, a fallback quad is built around (x, y) within the
		// image's width and height. It is paired with NoSelection, so the view is not told it is a
		// suggested note.
		return if (note == null) {
			val quad = detectionResult.createFallbackCorners(
				x,
				y,
				CaptureImage.getWidth(captureImage.nativePtr),
				CaptureImage.getHeight(captureImage.nativePtr),
			)
			NoSelection to quad
		} else {
			Suggested(note) to note.corners
		}
	}

	/** Removes the note from its board and from the capture's detected notes. */
	suspend fun deleteNote(noteId: SyncId) = resultMutex.withLock {
		// A missing capture or note id makes deletion a no-op.
		val capture = loadCapture() ?: return
		val note = capture.notes.firstOrNull { it.uuid == noteId } ?: return
		val result = NoteDetectionResult(capture.noteDetectionResult)
		// The detection result is keyed by the note's engineUuid, not by its sync id noteId.
		result.removeNote2(note.engineUuid, true)
		val database = boardRepository.database
		withContext(Dispatchers.IO) {
			// The note row and the new result JSON change in one transaction, so they cannot
			// disagree after a failure.
			database.transaction {
				database.noteDao.deleteByUuid(noteId)
				database.captureQueries.updateNoteDetectionResult(result.toJson(), captureUuid)
			}
		}
		refreshCapture()
	}

	/** Moves the note's corners in the capture, and cuts its picture out again along them. */
	suspend fun updateNoteCorners(noteId: SyncId, corners: Quadrilateral) = resultMutex.withLock {
		val capture = loadCapture() ?: return
		val note = capture.notes.firstOrNull { it.uuid == noteId } ?: return
		val image = lazyDetector.value.await() ?: return
		val result = NoteDetectionResult(capture.noteDetectionResult)
		// modifyNote returns the note with the new corners, and enhance cuts it out of the full
		// image again, giving a new content image and background colour.
		val detected = result.modifyNote(note.engineUuid, corners, true)
		val enhanced = enhance(imageRepository, result, image, detected, DetectMode.BACKGROUND_SEPARATION)
		val database = boardRepository.database
		withContext(Dispatchers.IO) {
			database.transaction {
				database.noteDao.updateContent(enhanced.contentImageUuid, enhanced.backgroundColor, noteId)
				database.noteDao.updateCorners(detected.corners.toBlob(), noteId)
				database.captureQueries.updateNoteDetectionResult(result.toJson(), captureUuid)
			}
		}
		refreshCapture()
	}

	/** A note found by the user on the capture becomes a new group of the capture's board, holding just it. */
	suspend fun createCaptureWithNote(groupUuid: ParcelableUuid2, noteUuid: SyncId, suggestedNote: SuggestedNote?, corners: Quadrilateral) =
		addNote(groupUuid, noteUuid, suggestedNote, corners, newGroup = true)

	/** A note found by the user on the capture joins the group [groupUuid]. */
	suspend fun addNote(groupUuid: ParcelableUuid2, noteUuid: SyncId, suggestedNote: SuggestedNote?, corners: Quadrilateral) =
		addNote(groupUuid, noteUuid, suggestedNote, corners, newGroup = false)

	/**
	 * Shared by both public add methods; newGroup decides whether a group row is inserted before
	 * the note.
	 */
	private suspend fun addNote(groupUuid: ParcelableUuid2, noteUuid: SyncId, suggestedNote: SuggestedNote?, corners: Quadrilateral, newGroup: Boolean) = resultMutex.withLock {
		val capture = loadCapture() ?: return
		val image = lazyDetector.value.await() ?: return
		val boardUuid = boardUuid() ?: return
		val result = NoteDetectionResult(capture.noteDetectionResult)
		// A suggested note keeps its detection but takes the user's corners; otherwise a note is
		// built from the corners alone. A null result leaves everything unchanged.
		val detected = (if (suggestedNote != null) result.addSuggestedNoteWithCorners(suggestedNote, corners, true)
			else result.addNoteFromCorners(corners, true)) ?: return
		val enhanced = enhance(imageRepository, result, image, detected, DetectMode.BACKGROUND_SEPARATION)
		val database = boardRepository.database
		withContext(Dispatchers.IO) {
			database.transaction {
				if (newGroup) {
					// The new group is put on the capture's board in snap-to-grid mode inside the
					// same transaction, before the note that refers to it.
					database.groupDao.insertGroup(groupUuid, null, 1, 1, 0f, 0f, BoardGridMode.SNAP_TO_GRID, boardUuid, null)
				}
				// Counts the capture's notes already in the group, as loaded before this edit.
				// With two notes in the group the new note gets index 2, after them; a fresh group
				// gives 0.
				val groupIndex = capture.notes.count { it.groupUuid == groupUuid }
				database.noteDao.insertNote(
					noteUuid, detected.uuid, groupIndex, 0f, 0f, 0f, 0f, detected.sizeClass, groupIndex, 0, 0f,
					detected.corners, false, enhanced.backgroundColor, enhanced.contentImageUuid, enhanced.enhancementMethod,
					null, captureUuid, groupUuid, null, null
				)
				database.captureQueries.updateNoteDetectionResult(result.toJson(), captureUuid)
			}
		}
		refreshCapture()
	}

	/** The board of the capture (and so [group], when given) is marked as changed, to be synced. */
	suspend fun refreshCapture(group: ParcelableUuid2? = null) {
		// A capture with no board row leaves nothing to mark.
		val boardUuid = boardUuid() ?: return
		boardRepository.setBoardsDirty(setOf(boardUuid), true)
	}

	/** The notes added or changed on this screen are sent for handwriting recognition. */
	suspend fun processNotes(noteIds: Set<SyncId>) {
		noteTextRecognizer.recognizeText(noteIds)
	}

	/**
	 * Reads the board id stored for captureUuid on the IO dispatcher; null when no row matches.
	 */
	private suspend fun boardUuid(): ItemId? = withContext(Dispatchers.IO) {
		CaptureQuery(boardRepository.database.captureQueries, captureUuid, 1) { ItemId(it.getString(0)!!) }.executeAsOneOrNull() as ItemId?
	}
}
