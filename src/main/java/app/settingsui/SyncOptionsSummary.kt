package app.settingsui

import app.settings.preference.FragmentListItem
import com.quaranix.postit.R
import com.quaranix.postit.feature.settings.main.MainSettingsFragment
import com.quaranix.postit.persistence.settings.Settings

/**
 * The main settings' sync row summary: off without an account or with sync turned off, otherwise
 * on, and whether only on Wi-Fi.
 */
class SyncOptionsSummary(
    private val row: FragmentListItem,
    private val fragment: MainSettingsFragment,
    private val settings: Settings,
) : () -> CharSequence? {
    override fun invoke(): CharSequence? = row.context.getText(
        when {
            fragment.viewModel.accountsState.value == null || !settings.cloudSyncEnabled -> R.string.settings_syncOptions_off_label
            settings.cloudSyncWifiOnly -> R.string.settings_syncOptions_onWifiOnly_label
            else -> R.string.settings_syncOptions_on_label
        }
    )
}
