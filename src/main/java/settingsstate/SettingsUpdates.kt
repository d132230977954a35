package settingsstate

import app.compose.SettingsStateUpdater
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.debugOrDefault

/** Settings changes through a screen's [SettingsStateUpdater] (no file held it; `SliderListener` kind 0 calls it). */
object SettingsUpdates {
    /** Replaces the debug settings (their defaults when unset) by [transform]'s copy. */
    @JvmStatic
    fun applySliderValues(updater: SettingsStateUpdater, transform: (Settings.Debug) -> Settings.Debug) =
        updater.updateSettings { it.copy(debug = transform(it.debugOrDefault)) }
}
