/*
 * Applies a Settings transform to both the repository and the in-memory state. kind picks how the
 * fragment is cast to reach the repository: 0 means BaseComposeSettingsFragment, and any other
 * value means CaptureHintsSensitivitySettingsFragment.
 */
package app.compose

import com.quaranix.postit.common.ui.BaseFragment
import com.quaranix.postit.feature.settings.common.compose.BaseComposeSettingsFragment
import com.quaranix.postit.feature.settings.developer.CaptureHintsSensitivitySettingsFragment
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.updateNoAwait
import androidx.compose.runtime.MutableState

/**
 * Persists a settings change through the fragment's repository and mirrors it into the local state.
 */
class SettingsStateUpdater(
    val fragment: BaseFragment,
    val settingsState: MutableState<Settings>,
    val kind: Int,
) {
    /**
     * transform is called separately, first for the repository and then on the state's current
     * value. A transform that looks at anything beyond its input can leave the two results
     * different.
     */
    fun updateSettings(transform: (Settings) -> Settings) {
        when (kind) {
            0 -> {
                (this.fragment as BaseComposeSettingsFragment)
                    .settingsRepository
                    .updateNoAwait(transform)
                settingsState.value = transform(settingsState.value)
            }

            else -> {
                (this.fragment as CaptureHintsSensitivitySettingsFragment)
                    .settingsRepository
                    .updateNoAwait(transform)
                settingsState.value = transform(settingsState.value)
            }
        }
    }
}
