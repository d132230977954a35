package com.quaranix.postit.persistence.settings

import kotlinx.coroutines.flow.Flow

internal interface SettingsRepository {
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
