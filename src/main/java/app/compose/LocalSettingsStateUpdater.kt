package app.compose

import androidx.compose.runtime.staticCompositionLocalOf

/** The settings updater of the enclosing settings screen, for rows that change settings. */
val LocalSettingsStateUpdater = staticCompositionLocalOf<SettingsStateUpdater> {
    error("No SettingsStateUpdater provided")
}
