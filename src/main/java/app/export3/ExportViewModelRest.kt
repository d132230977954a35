package app.export3

// The rest of ExportViewModel: members whose types or fields no file holds (the review state
// Success of SyncController.getNotesForReview, Settings.hasCompletedExportingIntroduction). Not in
// the build (excluded.txt); they move back into ExportViewModel as those land.

/*
    private var state: Success? = null

    init {
        viewModelScope.launch {
            state = boardRepository.getNotesForReview(input.boardUuids)
        }
    }

    // In recognizeText, before recognition runs:
    // The flag is set before recognition runs, so it stays set even if recognition throws.
    settingsRepository.update { it.copy(hasCompletedExportingIntroduction = true) }
*/
