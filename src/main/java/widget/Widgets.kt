/*
 * Turns the stream of settings into a developer-options switch that screens can read synchronously
 * at any time.
 */
package widget

import com.quaranix.postit.persistence.settings.SettingsRepository
import com.quaranix.postit.persistence.settings.developerModeEnabled
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** The switches that screens read: [developerOptions] is on while the settings' developer mode is. */
class Widgets(settingsRepository: SettingsRepository, scope: CoroutineScope) {
    /**
     * Collection starts in scope at construction, and the switch reads false until the first
     * settings value arrives.
     */
    val developerOptions = Switch(settingsRepository.settings.map { it.developerModeEnabled }.stateIn(scope, SharingStarted.Eagerly, false))

    class Switch(private val state: StateFlow<Boolean>) {
        // Returns the latest collected value without suspending.
        fun isEnabled(): Boolean = state.value
    }
}
