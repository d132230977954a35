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

import app.ui2.doOnDestroy

import app.content.LatLng
import app.core.ParcelableUuid2
import app.core.reportNonFatal
import app.enhance.data.EnhancedNoteInfo
import app.geo.FolderId
import app.geo.ItemId
import app.ids.NoteColor
import app.manualassist.ManualAssistScreen
import app.mvp.Presenter
import app.mvp.presenterScope
import app.mvp.startedScope
import app.permissions.hasLocationPermission
import app.screens.CapturePreviewScreen
import app.stats.summarizeNotes
import app.util.isPointInside
import app.util.putCaptureUuid

import java.util.UUID
import java.util.concurrent.CancellationException

import app.sync.deleteImages

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CapturePreviewPresenter(
    model: CapturePreviewModel,
    val arguments: CapturePreviewScreen.Arguments,
    val analytics: SharingAnalytics
) : Presenter<CapturePreviewFragment, CapturePreviewModel>(model),
    ManualAssistScreen.EventCallback {

    // Analytics data collected for this capture.
    var captureState: CaptureAnalyticsData = when (arguments) {
        is CapturePreviewScreen.Capture -> arguments.analytics
        is CapturePreviewScreen.Import -> CaptureAnalyticsData(CaptureMode.IMPORTED)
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

    // The manual assist edit waiting for a note color.
    var pendingManualAssist: EditResult? = null

    var resultHolder: PreviewResult? = null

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

    override fun start() {
        // When a result is held over from an earlier start, detection is not repeated; the capture
        // UUID must then exist.
        if (resultHolder == null) {
            startedScope.launch {
                resultHolder = model.detectNotes(arguments)
                showNotes()
            }
        } else {
            showNotes()
            view.showCapture(getCaptureUuid() ?: error("Result is set but no capture UUID exists"))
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

        if (!locationRequested && hasLocationPermission(model.context)) {
            startedScope.launch {
                // The flag is set before suspending, so a restart while the lookup is still
                // running does not request the location twice.
                locationRequested = true
                lastLocation = model.getCurrentLocation()
            }
        }
    }

    override fun stop() {
        tapDetectionJob = null
    }

    override fun onModelUpdated() {
        val detectionResult = resultHolder?.detectionResult ?: return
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
                yq.c_2.a.c("Deleting %d uuids", uuids.size)
                deleteImages(model.imageStore, uuids)
            }
        }
        enhanceJob = null
    }

    override fun onDeleteClicked() {
        val fragment = view
        fragment.dismissColorPicker()
        val presenter = fragment.presenter
        // The cast fails if a different kind of edit is pending. Deleting is allowed only when no
        // tap detection is running, so that its result cannot overwrite the pending edit
        // afterwards.
        val action = presenter.pendingManualAssist as EditResult.NoteExisting?
        if (action != null && presenter.tapDetectionJob == null) {
            val detectionResult = presenter.resultHolder?.detectionResult ?: return
            detectionResult.removeNote(action.noteId, false)
            presenter.showNotes()
            presenter.startEnhancing(detectionResult)
        }
    }

    override fun onCancel() {
        pendingManualAssist = null
    }

    /**
     * Back is consumed only to cancel a running tap detection. The setter cancels the job.
     */
    override fun onBackPressed(): Boolean {
        if (tapDetectionJob == null) {
            return false
        }
        tapDetectionJob = null
        view.hideTapProgress()
        return true
    }

    override fun onColorSelected(color: NoteColor) {
        val action = pendingManualAssist ?: return
        pendingManualAssist = null
        val detectionResult = resultHolder?.detectionResult ?: return
        when (action) {
            is EditResult.NoteExisting -> detectionResult.setNoteColor(action.noteId, color, false)
            is EditResult.AddedSuggestedNote -> detectionResult.addSuggestedNote(action.suggestedNote, color, false)
            is EditResult.NoResultReturned -> detectionResult.addNote(color, false)
        }
        showNotes()
        startEnhancing(detectionResult)
        // Analytics counts are updated only after the edit has been applied. For example,
        // recoloring twice raises notesRecolored by 2.
        captureState = when (action) {
            is EditResult.NoteExisting ->
                captureState.copy(notesRecolored = captureState.notesRecolored + 1)
            is EditResult.AddedSuggestedNote ->
                captureState.copy(suggestedNotesAdded = captureState.suggestedNotesAdded + 1)
            EditResult.NoResultReturned ->
                captureState.copy(manualNotesAdded = captureState.manualNotesAdded + 1)
        }
    }

    override fun onImageTapped(x: Float, y: Float) {
        val captureUuid = getCaptureUuid()
        // Taps are ignored while a previous tap is still being resolved, or when there is no
        // capture or the presenter is not started.
        if (captureUuid != null && tapDetectionJob == null && isStarted) {
            val detectionResult = resultHolder?.detectionResult ?: return
            val tappedNote = detectionResult.notes.firstOrNull { isPointInside(it.bounds, x, y) }
            if (tappedNote != null) {
                pendingManualAssist = EditResult.NoteExisting(tappedNote.id)
                view.showColorPicker(tappedNote.bounds, true)
                return
            }

            // No detected note at this point, look for a suggested one.
            tapDetectionJob = startedScope.launch {
                val suggestedNote = model.findSuggestedNote(captureUuid, detectionResult, x, y)
                pendingManualAssist = suggestedNote?.let { EditResult.AddedSuggestedNote(it) }
                    ?: EditResult.NoResultReturned
            }
            // Registered after the assignment so that the field is cleared once the job ends. A
            // later job is never cleared, because the setter only stores jobs that differ from the
            // current one.
            tapDetectionJob?.invokeOnCompletion { tapDetectionJob = null }
        }
    }

    fun onCaptureSaved(captureUuid: FolderId) {
        model.saveCaptureUuid(captureUuid)

        enqueuePlacemarkWork()
    }

    fun startEnhancing(detectionResult: NoteDetectionResult) {
        // Replacing the field cancels any enhancement already running, so only the latest notes
        // are enhanced.
        enhanceJob = presenterScope.async {
            enhanceNotes(detectionResult, null, true)
        }
    }

    suspend fun saveCapture(
        resultHolder: PreviewResult,
        itemId: ItemId?,
        placemarkId: ParcelableUuid2?,
        imageName: String?
    ) {
        val captureUuid = getCaptureUuid() ?: return
        try {
            view.showSavingProgress()
            val detectionResult = resultHolder.detectionResult
            val image = model.loadCaptureImage(captureUuid)
            if (image == null) {
                pendingCaptureUuid = null
                pendingPlacemarkId = null
                pendingImageName = null
                model.discardCapture(captureUuid)
                view.hideSavingProgress()
                view.showSaveFailed()
                return
            }

            // Reuse the running enhancement only if it covers every detected note.
            val enhancedNotes = enhanceJob?.await()
                ?.takeIf { notes -> notes.keys.containsAll(detectionResult.notes.map { it.id }) }
                ?: enhanceNotes(detectionResult, image, true)
            if (enhancedNotes == null) {
                model.discardCapture(captureUuid)
                view.hideSavingProgress()
                view.showSaveFailed()
                return
            }

            // The finished job's enhanced images now belong to the saved capture; clearing the
            // field keeps onDestroy from deleting them.
            enhanceJob = null

            captureState = captureState.copy(noteSummary = summarizeNotes { detectionResult.notes })
            analytics.trackCapture(captureState)
            model.settings.onCaptureCompleted(captureState.noteCount)

            if (arguments.targetBoard != null) {
                // A new placemark id is generated only when the caller gave none. The view
                // callback still receives the original, possibly null, placemarkId.
                val newPlacemarkId = placemarkId ?: ParcelableUuid2(UUID.randomUUID())
                withContext(Dispatchers.Default) {
                    model.saveCaptureToBoard(
                        imageName, itemId, newPlacemarkId, captureUuid, image, enhancedNotes, resultHolder
                    )
                }
                onCaptureSaved(captureUuid)
                view.onCaptureSavedToBoard(placemarkId, captureUuid, detectionResult)
            } else {
                withContext(Dispatchers.Default) {
                    model.saveCapture(itemId, imageName, captureUuid, image, enhancedNotes, resultHolder)
                }
                onCaptureSaved(captureUuid)
                view.onCaptureSaved(itemId, captureUuid, detectionResult)
            }
        } catch (e: CancellationException) {
            return
        } catch (e: Exception) {
            j5.r_2.F(e)
            reportNonFatal(e)
            // Clearing the pending fields keeps start() from retrying a save that has already
            // failed.
            pendingCaptureUuid = null
            pendingPlacemarkId = null
            pendingImageName = null
            // The failure may arrive after the view has detached, so the view is touched only
            // while it is attached.
            if (isViewAttached) {
                view.hideSavingProgress()
                view.showSaveFailed()
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    fun enqueuePlacemarkWork() {
        val captureUuid = getCaptureUuid()

        // Bail out while waiting for a requested location.
        if (captureUuid != null && (!locationRequested || lastLocation != null)) {
            if (hasLocationPermission(model.context)) {
                val location = lastLocation
                val workManager = model.workScheduler.workManager
                // Without a known location, GetCurrentLocationWorker runs first and the placemark
                // and geocode workers take their input from it. The updates run only after both of
                // them.
                if (location == null) {
                    val captureUuids = j5.r_2.K(captureUuid)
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
                val captureUuids = j5.r_2.K(captureUuid)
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
                    detectionResult.sortNotes()
                }
                showNotes()
            }
            yq.c_2.a.c("Enhancing notes...")
            return withContext(Dispatchers.Default) {
                model.enhanceNotes(detectionResult, captureImage)
            }
        } catch (e: Exception) {
            j5.r_2.F(e)
            reportNonFatal(e)
            return null
        }
    }

    fun showNotes() {
        // The view may be detached before start, so nothing is drawn then. start() calls this
        // again.
        if (!isStarted) {
            return
        }

        val detectionResult = resultHolder?.detectionResult ?: return
        view.showNotes(detectionResult.notes)
    }

    /**
     * Import screens have no UUID of their own, so this is null until fallbackCaptureUuid is set.
     */
    fun getCaptureUuid(): FolderId? {
        return when (arguments) {
            is CapturePreviewScreen.Capture -> arguments.captureUuid
            is CapturePreviewScreen.Import -> fallbackCaptureUuid
        }
    }
}
