// Split off app/capture4/CapturePreviewPresenter.kt: another version's manual assist on the capture
// preview (tap a spot, pick a colour from a picker), the callbacks of a ManualAssistScreen.EventCallback
// that no file holds; this version edits corners through ManualAssistFragment. Excluded from the build.
package app.capture4

class CapturePreviewPresenterRest {
    override fun onDeleteClicked() {
        val fragment = view
        fragment.dismissColorPicker()
        val presenter = fragment.presenter
        // The cast fails if a different kind of edit is pending. Deleting is allowed only when no
        // tap detection is running, so that its result cannot overwrite the pending edit
        // afterwards.
        val action = presenter.pendingManualAssist as EditResult.NoteExisting?
        if (action != null && presenter.tapDetectionJob == null) {
            val detectionResult = presenter.resultHolder?.noteDetectionResult ?: return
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
        view().hideTapProgress()
        return true
    }

    override fun onColorSelected(color: NoteColor) {
        val action = pendingManualAssist ?: return
        pendingManualAssist = null
        val detectionResult = resultHolder?.noteDetectionResult ?: return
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
            val detectionResult = resultHolder?.noteDetectionResult ?: return
            val tappedNote = detectionResult.notes.firstOrNull { isPointInside(it.bounds, x, y) }
            if (tappedNote != null) {
                pendingManualAssist = EditResult.NoteExisting(tappedNote.id)
                view().showColorPicker(tappedNote.bounds, true)
                return
            }

            // No detected note at this point, look for a suggested one.
            tapDetectionJob = startedScope.launch {
                val suggestedNote = model.findSuggestedNote(captureUuid, detectionResult, x, y)
                pendingManualAssist = suggestedNote?.let { EditResult.AddedSuggestedNote(it) }
                    ?: EditResult.NoResultReturned
            }
            // Registered after the assignment so that the field is cleared once the job ends. A
            // later job is never cleared, because the handler clears the field only while it still
            // holds this job.
            val job = tapDetectionJob
            job?.invokeOnCompletion { if (tapDetectionJob === job) tapDetectionJob = null }
        }
    }

}
