package com.quaranix.postit.persistence.settings

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

interface SettingsRepository {
    val settings: Flow<Settings>

    /**
     * The updater maps the current settings to new ones, and the result is returned.
     */
    suspend fun update(updater: (Settings) -> Settings): Settings


    /**
     * Initializes the [settings].
     */
    suspend fun initialize()

    /**
     * Returns the current settings.
     */
    suspend fun awaitCurrent(): Settings
}

/**
 * Updates [Settings] after a capture; once at least five notes were captured,
 * [Settings.hasUserMadeSuccessfulCapture] is set.
 *
 * @param noteCount Number of notes in this capture.
 */
fun SettingsRepository.onCaptureCompleted(noteCount: Int) {
    // Captures with fewer than five notes leave settings unchanged; the flag is only ever set to
    // true here, never cleared.
    if (noteCount >= 5) {
        updateNoAwait { it.copy(hasUserMadeSuccessfulCapture = true) }
    }
}

/**
 * Updates [Settings] after an import and counts it in [Settings.boardsCreated].
 *
 * @param noteCount Number of notes in this import.
 */
fun SettingsRepository.onImportComplete(noteCount: Int) {
    // An import counts as a capture too, so a large import also sets hasUserMadeSuccessfulCapture.
    onCaptureCompleted(noteCount)
    // This is a separate unawaited update; each reads the settings current when it runs, so the
    // increment is not lost.
    updateNoAwait { it.copy(boardsCreated = it.boardsCreated + 1) }
}

/** Applies [updater] to the settings without waiting for the write to finish. */
fun SettingsRepository.updateNoAwait(updater: (Settings) -> Settings) {
    // Launched in GlobalScope, the write outlives the caller, and failures are not reported back
    // to it.
    GlobalScope.launch(Dispatchers.Default) { update(updater) }
}
