package app.capture4

import app.scope.StateRestorationScope

// Drops the reference to the detection job once it has finished or was cancelled.
internal fun CaptureViewModel.detectionCancellationHandler(): (Throwable?) -> Unit = {
    detectionJob = null
}

/**
 * Registers the save and restore callbacks on the scope; save reads the current state each time it
 * is called.
 */
internal fun CaptureViewModel.rememberStateBundle(): StateRestorationScope.() -> Unit = {
    save = { savedState() }
    restore = restoreSavedState()
}

/**
 * A null state means nothing was saved, so every field keeps its current value.
 */
private fun CaptureViewModel.restoreSavedState(): (CaptureSavedState?) -> Unit = { state ->
    if (state != null) {
        folderId = state.folderId
        captureResult = state.captureResult
        captureMode = state.captureMode
        selection = state.selection
        pendingEdits = state.pendingEdits
        target = state.target
        imageFile = state.imageFile
        cropArea = state.cropArea
        // All fields are restored before any detection result is shown, so the display sees the
        // restored state.
        analyticsData = state.analyticsData
        // Show a detection result that was already present when the state was saved.
        captureResult?.detectionResult?.let { showDetectionResult(it) }
    }
}
