package app.capture4

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.workDataOf

import com.quaranix.postit.capture.CaptureImage
import com.quaranix.postit.capture.NoteDetectionResult
import com.quaranix.postit.feature.capturepreview.CapturePreviewFragment
import com.quaranix.postit.persistence.settings.onCaptureCompleted
import com.quaranix.postit.persistence.work.CreatePlacemarkWorker
import com.quaranix.postit.persistence.work.GetCurrentLocationWorker
import com.quaranix.postit.persistence.work.ReverseGeocoderWorker
import com.quaranix.postit.persistence.work.UpdatePlacemarkWorker

import app.analytics.CaptureAnalyticsData
import app.analytics.CaptureMode
import app.analytics.SharingAnalytics

import app.content.LatLng
import app.content.ErrorReporter
import app.content.ParcelableUuid2
import app.enhance.data.EnhancedNoteInfo
import app.geo.Quadrilateral
import app.notes.shape.ManualAssistController
import app.shape.containsPoint
import android.os.Parcelable
import com.quaranix.postit.capture.CaptureImage.Companion.getHeight
import com.quaranix.postit.capture.CaptureImage.Companion.getWidth
import app.geo.FolderId
import app.geo.ItemId
import app.mvp.Presenter
import app.navigation.Capture
import app.navigation.Decoration
import app.navigation.Import
import app.scope.attachedScope
import app.scope.startedScope
import graphics.hasLocationPermission
import app.util.putCaptureUuid

import java.util.UUID
import java.util.concurrent.CancellationException
import timber.log.Timber

import app.sync.ImageProcessor

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CapturePreviewPresenter(
    model: CapturePreviewModelImpl,
    val arguments: Decoration,
    val analytics: SharingAnalytics
) : Presenter<CapturePreviewFragment, CapturePreviewModelImpl>(model), ManualAssistController {

    // Analytics data collected for this capture.
    var captureState: CaptureAnalyticsData = when (arguments) {
        is Capture -> arguments.analytics
        is Import -> CaptureAnalyticsData(CaptureMode.IMPORTED)
    }

    // The capture UUID used when arguments is an Import capture.
    var fallbackCaptureUuid: FolderId? = null

    // A save that was requested before the presenter started.
    var pendingCaptureUuid: ItemId? = null
    var pendingPlacemarkId: ParcelableUuid2? = null
    var pendingImageName: String? = null

    // Whether the current location has been requested, and the location found.
    var locationRequested = false
    var lastLocation: LatLng? = null

    // The manual assist edit waiting to be applied (ExistingRef, SuggestedState or EmptyState).
    var pendingManualAssist: Parcelable? = null

    var resultHolder: ResultWithDuration? = null

    // Replacing the job cancels the previous one.
    var tapDetectionJob: Job? = null
        set(value) {
            if (value !== field) {
                field?.cancel()
                field = value
            }
        }

    // Replacing the job cancels the previous one.
    var enhanceJob: Deferred<Map<String, EnhancedNoteInfo>?>? = null
        set(value) {
            if (value !== field) {
                field?.cancel()
                field = value
            }
        }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    init {
        doOnDestroy {
            enhanceJob = null
        }
    }

    override fun onStart() {
        // When a result is held over from an earlier start, detection is not repeated; the capture
        // UUID must then exist.
        if (resultHolder == null) {
            detect()
        } else {
            showNotes()
            view().showCapture(getCaptureUuid() ?: error("Result is set but no capture UUID exists"))
        }

        // Resume a save that was requested before the presenter started.
        val itemId = pendingCaptureUuid
        val placemarkId = pendingPlacemarkId
        // The resumed save reads pendingImageName at launch time, while the ids are captured now.
        // If detection is still running, resultHolder may be null, and the save is skipped.
        if (itemId != null || placemarkId != null) {
            startedScope.launch {
                resultHolder?.let { saveCapture(it, itemId, placemarkId, pendingImageName) }
            }
        }

        if (!locationRequested && model.context.hasLocationPermission()) {
            startedScope.launch {
                // The flag is set before suspending, so a restart while the lookup is still
                // running does not request the location twice.
                locationRequested = true
                lastLocation = model.getCurrentLocation()
            }
        } else if (!locationRequested) {
            // Without location access the view asks for it; once granted, onPermissionsGranted
            // looks the location up.
            view().promptForLocation()
        }
    }

    /** Location access was granted while the screen is up: where the capture was taken is looked up. */
    fun onPermissionsGranted() {
        if (!locationRequested) {
            startedScope.launch {
                locationRequested = true
                lastLocation = model.getCurrentLocation()
            }
        }
    }

    override fun onStop() {
        tapDetectionJob = null
    }

    fun onModelUpdated() {
        val detectionResult = resultHolder?.noteDetectionResult ?: return
        startEnhancing(detectionResult)
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun onDestroy() {
        // The deferred is inspected without suspending. Only a job that completed without an
        // exception has a result whose images can be deleted. A running or failed job has nothing
        // to collect here, and clearing the field below cancels it.
        val job = enhanceJob
        if (job != null) {
            // Delete the images of enhanced notes that were not saved.
            val enhancedNotes = if (job.isCompleted && job.getCompletionExceptionOrNull() == null) {
                job.getCompleted()
            } else {
                null
            }
            if (enhancedNotes != null) {
                val uuids = enhancedNotes.values.map { it.contentImageUuid }
                Timber.d("Deleting %d uuids", uuids.size)
                ImageProcessor.processList(model.imageRepository, uuids)
            }
        }
        enhanceJob = null
    }

    /** Detects the notes (an import is copied in first) and shows them on the capture. */
    fun detect() {
        startedScope.launch {
            resultHolder = captureAndDetect()
            getCaptureUuid()?.let { view().showCapture(it) }
            showNotes()
        }
    }

    /**
     * Detects the notes of the capture; an import is first copied into a new capture, whose uuid
     * then stands for it. Null when the import (the view is told why) or the loading of the image
     * fails.
     */
    suspend fun captureAndDetect(): ResultWithDuration? {
        val captureUuid = getCaptureUuid() ?: when (val imported = model.importImage((arguments as Import).uri)) {
            is CaptureSuccess -> imported.captureUuid.also { fallbackCaptureUuid = it }
            else -> {
                view().onImportFailed(imported)
                return null
            }
        }
        val image = model.loadCaptureImage(captureUuid) ?: return null
        return model.detectNotes(image)
    }

    fun onCaptureSaved(captureUuid: FolderId) {
        model.saveCaptureUuid(captureUuid)

        enqueuePlacemarkWork()
    }

    fun startEnhancing(detectionResult: NoteDetectionResult) {
        // Replacing the field cancels any enhancement already running, so only the latest notes
        // are enhanced.
        enhanceJob = attachedScope.async {
            enhanceNotes(detectionResult, null, true)
        }
    }

    suspend fun saveCapture(
        resultHolder: ResultWithDuration,
        itemId: ItemId?,
        placemarkId: ParcelableUuid2?,
        imageName: String?
    ) {
        val captureUuid = getCaptureUuid() ?: return
        try {
            view().showCaptureDisabled()
            val detectionResult = resultHolder.noteDetectionResult
            val image = model.loadCaptureImage(captureUuid)
            if (image == null) {
                pendingCaptureUuid = null
                pendingPlacemarkId = null
                pendingImageName = null
                model.deleteCapture(captureUuid)
                view().showRetakeState()
                view().showCaptureEnabled()
                return
            }

            // Reuse the running enhancement only if it covers every detected note.
            val enhancedNotes = enhanceJob?.await()
                ?.takeIf { notes -> notes.keys.containsAll(detectionResult.notes.map { it.uuid }) }
                ?: enhanceNotes(detectionResult, image, true)
            if (enhancedNotes == null) {
                model.deleteCapture(captureUuid)
                view().showRetakeState()
                view().showCaptureEnabled()
                return
            }

            // The finished job's enhanced images now belong to the saved capture; clearing the
            // field keeps onDestroy from deleting them.
            enhanceJob = null

            captureState = captureState.copy(
                noteCount = detectionResult.notes.size,
                sizeClasses = detectionResult.notes.groupingBy { it.sizeClass }.eachCount()
            )
            analytics.trackCapturingCompleted(captureState)
            model.settingsRepository.onCaptureCompleted(captureState.noteCount)

            if (arguments.boardUuid != null) {
                // A new group id is generated only when the caller gave none. The view
                // callback still receives the original, possibly null, placemarkId.
                val newPlacemarkId = placemarkId ?: ParcelableUuid2(UUID.randomUUID())
                withContext(Dispatchers.Default) {
                    model.saveCapture(itemId ?: arguments.boardUuid, imageName, captureUuid, image, enhancedNotes, resultHolder, newPlacemarkId)
                }
                onCaptureSaved(captureUuid)
                view().onCaptureCompleted(placemarkId, captureUuid, detectionResult)
            } else {
                val boardUuid = withContext(Dispatchers.Default) {
                    model.saveCapture(itemId, imageName, captureUuid, image, enhancedNotes, resultHolder)
                }
                onCaptureSaved(captureUuid)
                view().onCaptureSucceeded(boardUuid, captureUuid, detectionResult)
            }
        } catch (e: CancellationException) {
            return
        } catch (e: Exception) {
            ErrorReporter.report(e)
            // Clearing the pending fields keeps start() from retrying a save that has already
            // failed.
            pendingCaptureUuid = null
            pendingPlacemarkId = null
            pendingImageName = null
            // The failure may arrive after the view has detached, so the view is touched only
            // while it is attached.
            if (isViewAttached) {
                view().showRetakeState()
                view().showCaptureEnabled()
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    fun enqueuePlacemarkWork() {
        val captureUuid = getCaptureUuid()

        // Bail out while waiting for a requested location.
        if (captureUuid != null && (!locationRequested || lastLocation != null)) {
            if (model.context.hasLocationPermission()) {
                val location = lastLocation
                val workManager = model.workScheduler.workManager
                // Without a known location, GetCurrentLocationWorker runs first and the placemark
                // and geocode workers take their input from it. The updates run only after both of
                // them.
                if (location == null) {
                    val captureUuids = listOf(captureUuid)
                    val getLocation = OneTimeWorkRequest.Builder(GetCurrentLocationWorker::class.java).build()
                    val createPlacemarks = captureUuids.map { uuid ->
                        val inputData = Data.Builder()
                        inputData.putAll(Data.EMPTY)
                        inputData.putCaptureUuid(uuid)
                        OneTimeWorkRequest.Builder(CreatePlacemarkWorker::class.java)
                            .setInputData(inputData.build())
                            .build()
                    }
                    val reverseGeocode = OneTimeWorkRequest.Builder(ReverseGeocoderWorker::class.java)
                        .setInputData(Data.EMPTY)
                        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                        .build()
                    val updatePlacemarks = captureUuids.map { uuid ->
                        OneTimeWorkRequest.Builder(UpdatePlacemarkWorker::class.java)
                            .setInputData(workDataOf("captureUuid" to uuid.toString()))
                            .build()
                    }
                    workManager.beginWith(getLocation)
                        .then(createPlacemarks + reverseGeocode)
                        .then(updatePlacemarks)
                        .enqueue()
                    return
                }

                val latitude = location.latitude
                val longitude = location.longitude
                val captureUuids = listOf(captureUuid)
                val createPlacemarks = captureUuids.map { uuid ->
                    val locationData = workDataOf(
                        "latitude" to latitude,
                        "longitude" to longitude
                    )
                    val inputData = Data.Builder()
                    inputData.putAll(locationData)
                    inputData.putCaptureUuid(uuid)
                    OneTimeWorkRequest.Builder(CreatePlacemarkWorker::class.java)
                        .setInputData(inputData.build())
                        .build()
                }
                val reverseGeocode = OneTimeWorkRequest.Builder(ReverseGeocoderWorker::class.java)
                    .setInputData(
                        workDataOf(
                            "latitude" to latitude,
                            "longitude" to longitude
                        )
                    )
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .build()
                val updatePlacemarks = captureUuids.map { uuid ->
                    OneTimeWorkRequest.Builder(UpdatePlacemarkWorker::class.java)
                        .setInputData(workDataOf("captureUuid" to uuid.toString()))
                        .build()
                }
                // With a known location, the coordinates are passed directly and the location step
                // is skipped. Geocoding still waits for a connected network.
                workManager.beginWith(createPlacemarks + reverseGeocode)
                    .then(updatePlacemarks)
                    .enqueue()
            }
        }
    }

    suspend fun enhanceNotes(
        detectionResult: NoteDetectionResult,
        image: CaptureImage?,
        refreshNotes: Boolean
    ): Map<String, EnhancedNoteInfo>? {
        try {
            // A missing UUID or image, or any exception, gives null, which callers treat as "not
            // enhanced". Sorting runs off the main thread before the notes are redrawn.
            val captureUuid = getCaptureUuid() ?: return null
            val captureImage = image ?: model.loadCaptureImage(captureUuid) ?: return null
            if (refreshNotes) {
                withContext(Dispatchers.Default) {
                    detectionResult.reclassify()
                }
                showNotes()
            }
            Timber.d("Enhancing notes...")
            return withContext(Dispatchers.Default) {
                model.enhanceNotes(detectionResult, captureImage)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ErrorReporter.report(e)
            return null
        }
    }

    fun showNotes() {
        // The view may be detached before start, so nothing is drawn then. start() calls this
        // again.
        if (!isStarted) {
            return
        }

        val detectionResult = resultHolder?.noteDetectionResult ?: return
        view().showNotes(detectionResult.notes)
    }

    /**
     * A tap on the capture at ([x], [y]), as fractions of its longer side: a detected note there has
     * its corners edited; elsewhere a note is looked for around the point (a suggested note, or else
     * a square at the point) and edited as a new one. Taps are ignored while one is being resolved.
     */
    override fun setOffset(x: Float, y: Float) {
        val captureUuid = getCaptureUuid()
        if (captureUuid == null || tapDetectionJob != null || !isStarted) return
        val detectionResult = resultHolder?.noteDetectionResult ?: return
        val tappedNote = detectionResult.notes.firstOrNull { it.corners.containsPoint(x, y) }
        if (tappedNote != null) {
            pendingManualAssist = ExistingRef(tappedNote.uuid)
            view().enterEditMode(tappedNote.corners, true)
            return
        }
        captureState = captureState.copy(manualAssistDetectCount = captureState.manualAssistDetectCount + 1)
        tapDetectionJob = startedScope.launch {
            view().showTouchIndicator(x, y)
            try {
                val image = model.loadCaptureImage(captureUuid) ?: return@launch
                val suggestedNote = withContext(Dispatchers.Default) { detectionResult.findSuggestedNote(x, y, image) }
                pendingManualAssist = suggestedNote?.let { SuggestedState(it) } ?: EmptyState
                val corners = suggestedNote?.corners
                    ?: detectionResult.createFallbackCorners(x, y, getWidth(image.nativePtr), getHeight(image.nativePtr))
                view().enterEditMode(corners, false)
            } finally {
                view().hideCaptureImage()
            }
        }
        // Registered after the assignment so that the field is cleared once the job ends, only
        // while it still holds this job: clearing a later one would cancel it.
        val job = tapDetectionJob
        job?.invokeOnCompletion { if (tapDetectionJob === job) tapDetectionJob = null }
    }

    /** Back while a tap is being resolved stops it; otherwise back is not taken. */
    override fun isReady(): Boolean {
        if (tapDetectionJob == null) return false
        tapDetectionJob = null
        view().hideCaptureImage()
        return true
    }

    /** The edited corners are kept: the edited note moves to them, or the new note is added with them. */
    override fun setCallback(quadrilateral: Quadrilateral) {
        val action = pendingManualAssist ?: return
        pendingManualAssist = null
        val detectionResult = resultHolder?.noteDetectionResult ?: return
        when (action) {
            is ExistingRef -> detectionResult.modifyNote(action.uuid, quadrilateral, false)
            is SuggestedState -> detectionResult.addSuggestedNoteWithCorners(action.suggestedNote, quadrilateral, false)
            else -> detectionResult.addNoteFromCorners(quadrilateral, false)
        }
        captureState = if (action is ExistingRef) {
            captureState.copy(manualAssistEditCount = captureState.manualAssistEditCount + 1)
        } else {
            captureState.copy(manualAssistAddCount = captureState.manualAssistAddCount + 1)
        }
        showNotes()
        startEnhancing(detectionResult)
    }

    /** The edited note is deleted; only a detected note can be, and not while a tap is being resolved. */
    override fun reset() {
        val action = pendingManualAssist as? ExistingRef ?: return
        if (tapDetectionJob != null) return
        pendingManualAssist = null
        val detectionResult = resultHolder?.noteDetectionResult ?: return
        detectionResult.removeNote2(action.uuid, false)
        view().exitEditMode()
        showNotes()
        startEnhancing(detectionResult)
    }

    /** The edit was left without keeping it. */
    override fun finish() {
        pendingManualAssist = null
    }

    /**
     * Import screens have no UUID of their own, so this is null until fallbackCaptureUuid is set.
     */
    fun getCaptureUuid(): FolderId? {
        return when (arguments) {
            is Capture -> arguments.captureUuid
            is Import -> fallbackCaptureUuid
        }
    }
}
