/*
 * Prepares the switch preference for one sync setting. It sets the title and summary from
 * resources, sets the checked state from the current settings, and attaches a
 * SyncOptionsToggleListener of the matching kind. Changes made to the switch are then handled by
 * that listener.
 */
package settings.syncoptions

import app.settings.preference.SwitchPreference
import com.quaranix.postit.R
import com.quaranix.postit.feature.settings.syncoptions.SyncOptionsSettingsFragment
import com.quaranix.postit.persistence.settings.Settings

internal class SyncOptionsPreferenceInitializer(
    private val settings: Settings,
    private val fragment: SyncOptionsSettingsFragment,
    private val kind: Int,
) : (SwitchPreference) -> Unit {

    // kind 0 sets up the "sync across devices" switch, any other value the "wifi only" switch
    override fun invoke(preference: SwitchPreference) {
        when (kind) {
            0 -> preference.apply {
                setTitle(context.getText(R.string.settings_SyncAcrossDevices_title))
                setSummary(context.getText(R.string.settings_SyncAcrossDevices_text))
                setChecked(settings.cloudSyncEnabled)
                // Kind 0 makes the listener write cloudSyncEnabled, start a sync when the switch
                // turns on, and reload the fragment's settings.
                view.checkedChangeListeners.add(SyncOptionsToggleListener(this@SyncOptionsPreferenceInitializer.fragment, 0))
            }
            else -> preference.apply {
                setTitle(context.getText(R.string.settings_syncOnWifiOnly_title))
                setSummary(context.getText(R.string.settings_syncOnWifiOnly_text))
                // The wifi-only switch is usable only while cloud sync is on. This is read once
                // here, so it changes only when the preference is set up again.
                view.isEnabled = settings.cloudSyncEnabled
                setChecked(settings.cloudSyncWifiOnly)
                // Any kind other than 0 passes 1, which the listener handles as the wifi-only
                // setting.
                view.checkedChangeListeners.add(SyncOptionsToggleListener(this@SyncOptionsPreferenceInitializer.fragment, 1))
            }
        }
    }
}
