package app.capture4

import android.content.Context
import android.net.Uri
import app.board2.BoardUpdateAction
import app.capture2.SettingsUpdater
import app.content.ErrorReporter
import app.content.LatLng
import app.content.ParcelableUuid2
import app.enhance.data.EnhancedNoteInfo
import app.geo.FolderId
import app.geo.ItemId
import app.sync.NoteRepository
import app.sync.addCapture
import app.callbacks.SuspendTask
import app.library.NoteDetectionLambda
import app.notes.OcrService
import app.shape.MathUtils
import app.tracing.NoopRenderTrace
import app.sync.ImageFileValidator
import app.sync.ImageRepository
import app.sync.LastLocationProvider
import app.sync.SyncController
import app.sync.SyncCoordinator
import app.sync.enhanceAll
import app.telemetry.PerformanceTracer
import com.quaranix.postit.capture.CaptureImage
import com.quaranix.postit.capture.NoteDetectionResult
import com.quaranix.postit.persistence.InvalidCaptureImageTypeException
import com.quaranix.postit.persistence.settings.SettingsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import okio.BufferedSink
import java.time.Instant
import java.util.Optional
import java.util.UUID
import java.util.concurrent.TimeUnit

class CapturePreviewModelImpl(
    val context: Context,
    private val applicationScope: CoroutineScope,
    val imageRepository: ImageRepository,
    private val boardRepository: SyncController,
    val workScheduler: SyncCoordinator,
    private val locationProvider: LastLocationProvider,
    val settingsRepository: SettingsRepository,
    private val noteTextRecognizer: Optional<OcrService>
) : CaptureWorker {
    /**
     * This is a one-entry cache. The image and its id are always assigned together.
     */
    private var cachedImage: CaptureImage? = null

    private var cachedUuid: FolderId? = null

    override fun deleteCapture(captureId: FolderId) {
        imageRepository.scheduleDelete(captureId)
        // Runs in applicationScope, so the settings update is not cancelled with the caller.
        applicationScope.launch(Dispatchers.Main.immediate) {
            settingsRepository.update(SettingsUpdater(captureId, 3))
        }
    }

    /** The saved capture is no longer the one in progress (kept in the settings until then). */
    fun saveCaptureUuid(captureId: FolderId) {
        applicationScope.launch(Dispatchers.Main.immediate) {
            settingsRepository.update(SettingsUpdater(captureId, 0))
        }
    }

    /** Where the capture was taken, waiting up to a minute for a fix (as GetCurrentLocationWorker does). */
    suspend fun getCurrentLocation(): LatLng? = locationProvider.getCurrentLocation(1, TimeUnit.MINUTES)

    suspend fun detectNotes(image: CaptureImage): ResultWithDuration {
        val tracer = PerformanceTracer.implementation
        // Without a tracer a no-op span is used, so the rest of the method needs no null checks.
        val span = if (tracer != null) {
            tracer.newTrace("CapturePreviewModelImpl", "detectNotes", true)
        } else {
            ErrorReporter.report(IllegalStateException("No implementation has been set yet"))
            NoopRenderTrace
        }
        val result = try {
            @Suppress("UNCHECKED_CAST")
            withContext(
                Dispatchers.Default,
                NoteDetectionLambda(image, 1) as suspend CoroutineScope.() -> ResultWithDuration
            )
        } catch (e: Throwable) {
            // On failure the error is recorded and the span is ended before the exception is
            // rethrown. On success the span is ended once, below.
            try {
                span.onError(e)
                throw e
            } finally {
                span.stop()
            }
        }
        span.stop()
        return result
    }

    suspend fun loadCaptureImage(uuid: FolderId): CaptureImage? {
        // The cached image is used only when it belongs to the requested id.
        val cached = cachedImage.takeIf { cachedUuid == uuid }
        if (cached != null) {
            return cached
        }
        val image = imageRepository.loadCaptureImage(uuid)
        // A failed load returns null and leaves the previous cache entry in place.
        if (image != null) {
            cachedImage = image
            cachedUuid = uuid
            return image
        }
        return null
    }

    /**
     * Cuts each detected note out of [image], straightens it and stores its picture; the map is
     * keyed by the note's engine uuid.
     */
    suspend fun enhanceNotes(detectionResult: NoteDetectionResult, image: CaptureImage): Map<String, EnhancedNoteInfo> =
        enhanceAll(imageRepository, detectionResult, image)

    /**
     * Saves the reviewed capture: its detected notes become a new group of [boardUuid], or of a new
     * board when there is none (whose id is returned), under [groupUuid]; an unnamed capture's group takes
     * the board's next default name.
     */
    suspend fun saveCapture(
        boardUuid: ItemId?,
        imageName: String?,
        captureUuid: FolderId,
        image: CaptureImage,
        enhancedNotes: Map<String, EnhancedNoteInfo>,
        resultHolder: ResultWithDuration,
        groupUuid: ParcelableUuid2 = ParcelableUuid2(UUID.randomUUID())
    ): ItemId {
        val repository = boardRepository as NoteRepository
        // A new board takes the name typed over the preview (whose hint is the board's default name).
        val board = boardUuid ?: repository.createBoard().also { board ->
            if (imageName != null) repository.operationsQueue.enqueue(BoardUpdateAction(board, imageName))
        }
        repository.addCapture(
            board, imageName, captureUuid, image, enhancedNotes,
            resultHolder.noteDetectionResult, resultHolder.detectionDuration.inWholeMilliseconds, Instant.now(), groupUuid
        )
        // With automatic OCR on, the captured notes (which hold no typed text) are recognised.
        if (settingsRepository.awaitCurrent().performOcrAutomatically) {
            noteTextRecognizer.orElse(null)?.recognizeText(repository.database.noteDao.selectUuidsByCapture(captureUuid).executeAsList().toSet())
        }
        return board
    }

    suspend fun hasUserMadeSuccessfulCapture(): Boolean {
        return settingsRepository.awaitCurrent().hasUserMadeSuccessfulCapture
    }

    suspend fun importImage(uri: Uri): ProgressEvent {
        // File URIs need the storage read permission. Without it the method returns ErrorState
        // before any capture is created.
        if (uri.scheme == "file" && !MathUtils.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE")) {
            return ErrorState.INSTANCE
        }
        try {
            @Suppress("UNCHECKED_CAST")
            val copyUri = SuspendTask(this, uri, 9) as suspend (BufferedSink) -> Unit
            // The copy is checked to be a JPEG, else InvalidCaptureImageTypeException below.
            val captureId = imageRepository.createCapture { file -> coroutineScope { ImageFileValidator(file, copyUri, imageRepository.store) } }
            return CaptureSuccess(captureId)
        } catch (var10: SecurityException) {
            ErrorReporter.logThrowable(var10)
            // Without the read permission the failure is reported as a missing permission.
            if (!MathUtils.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE")) {
                return ErrorState.INSTANCE
            }
            // With the permission granted, a SecurityException maps to LoadingState, the same as
            // an IOException.
            return LoadingState.INSTANCE
        } catch (var11: InvalidCaptureImageTypeException) {
            ErrorReporter.logThrowable(var11)
            // An unsupported image type is logged and reported as IdleState.
            return IdleState.INSTANCE
        } catch (var12: IOException) {
            ErrorReporter.logThrowable(var12)
            return LoadingState.INSTANCE
        }
    }
}
