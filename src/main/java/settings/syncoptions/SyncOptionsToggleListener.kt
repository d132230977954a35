/*
 * Reacts to a settings switch being flipped, using the view model from the fragment. Kind 0
 * records analytics, saves cloudSyncEnabled, starts a board sync when the switch is turned on,
 * then reloads the fragment's settings. Any other kind records analytics and saves
 * cloudSyncWifiOnly.
 */
package settings.syncoptions

import androidx.lifecycle.viewModelScope
import com.quaranix.postit.feature.settings.syncoptions.SyncOptionsSettingsFragment
import com.quaranix.postit.persistence.settings.updateNoAwait
import kotlinx.coroutines.launch

internal class SyncOptionsToggleListener(
    private val fragment: SyncOptionsSettingsFragment,
    private val kind: Int,
) : (Boolean) -> Unit {

    override fun invoke(isChecked: Boolean) {
        when (kind) {
            0 -> {
                val viewModel = fragment.requireViewModel()
                viewModel.analytics.trackSettingsSyncAcrossDevicesToggle(isChecked)
                // The save is requested without waiting for it to finish, so the steps below may
                // run before the new value is stored.
                viewModel.settingsRepository.updateNoAwait { it.copy(cloudSyncEnabled = isChecked) }
                if (isChecked) {
                    // Runs in the view model's scope, so the sync is cancelled if the view model
                    // is cleared.
                    viewModel.viewModelScope.launch {
                        viewModel.boardSynchronizer.synchronize()
                    }
                }
                // Runs for both on and off, after the save has been requested.
                fragment.loadSettings()
            }

            else -> {
                val viewModel = fragment.requireViewModel()
                viewModel.analytics.trackSettingsSyncOnWifiOnly(isChecked)
                viewModel.settingsRepository.updateNoAwait { it.copy(cloudSyncWifiOnly = isChecked) }
            }
        }
    }
}
