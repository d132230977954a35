package app.capture.detail

import app.geo.FolderId
import app.geo.Quadrilateral
import app.logging.DevLog
import app.note.Capture
import app.notes.OcrService
import app.scope.ComponentOwner
import app.support.NoopRenderTrace
import app.support.RenderTrace
import app.sync.BoardRepository
import app.sync.CaptureStore
import app.sync.ImageRepository
import app.tracing.Tracers
import com.quaranix.postit.capture.CaptureImage
import com.quaranix.postit.persistence.settings.SettingsRepository
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

public class CaptureDetailsModel(
	private val applicationScope: CoroutineScope,
	private val imageRepository: ImageRepository,
	private val boardRepository: BoardRepository,
	private val captureStore: CaptureStore?,
	private val captureUuid: FolderId,
	private val settingsRepository: SettingsRepository,
	private val noteTextRecognizer: OcrService,
) : ComponentOwner {
	// Started on first use, which only happens after a capture has been found.
	private val lazyDetector: Lazy<Deferred<CaptureImage?>> = lazy {
		applicationScope.async { imageRepository.loadCaptureImage(captureUuid) }
	}

	private suspend fun loadCapture(): Capture? {
		boardRepository.awaitLoaded()
		return withContext(Dispatchers.Default) {
			captureStore?.findCapture(captureUuid)
		}
	}

	/**
	 * Returns null when the capture or its image cannot be found; otherwise returns the selection
	 * together with the quadrilateral to show.
	 */
	public suspend fun detectNote(x: Float, y: Float): Pair<CaptureSelection, Quadrilateral>? {
		boardRepository.awaitLoaded()
		val preloadedCapture = loadCapture() ?: return null

		val detectionResult = withContext(Dispatchers.Default) {
			preloadedCapture.detectNotes()
		}

		// The first call starts the shared image load; later calls wait on the same result.
		val captureImage = lazyDetector.value.await() ?: return null

		// Without a tracer, a no-op trace is used so detection still goes ahead.
		val trace: RenderTrace = Tracers.current?.startTrace("CaptureDetailsModelImpl", "detectNote", true)
			?: run {
				DevLog.error("No implementation has been set yet")
				NoopRenderTrace
			}

		val note = try {
			// Search near (x, y) off the caller's dispatcher; the search is cancelled along with the caller.
			val deferredNote = GlobalScope.async(coroutineContext + Dispatchers.Default) {
				detectionResult.findNoteAt(x, y, captureImage)
			}
			try {
				deferredNote.await()
			} catch (e: CancellationException) {
				// Cancels the search explicitly if the wait is cancelled, so no detection work
				// outlives the request.
				deferredNote.cancel()
				throw e
			}
		} catch (e: Throwable) {
			try {
				trace.fail(e)
				throw e
			} finally {
				trace.stop()
			}
		}
		trace.stop()

		// When no note is found at the touch point, a manual selection is offered instead, sized
		// against the capture image's width and height.
		return if (note == null) {
			val quad = detectionResult.manualQuadrilateral(
				x,
				y,
				CaptureImage.getWidth(captureImage.nativePtr),
				CaptureImage.getHeight(captureImage.nativePtr),
			)
			CaptureSelection.ManualSelection to quad
		} else {
			CaptureSelection.ExistingNote(note) to note.quadrilateral
		}
	}

}
