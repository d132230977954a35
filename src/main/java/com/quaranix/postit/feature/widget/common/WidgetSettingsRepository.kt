/*
 * Contract for observing widget settings as a flow and changing them through an updater function.
 */
package com.quaranix.postit.feature.widget.common

import kotlinx.coroutines.flow.Flow

interface WidgetSettingsRepository {
    val settings: Flow<WidgetSettings>

    suspend fun update(updater: (WidgetSettings) -> WidgetSettings): WidgetSettings?
    suspend fun awaitCurrent(): WidgetSettings
}
