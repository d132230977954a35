package app.callbacks

import app.settings.preference.PreferenceSectionView
import app.state.PreviewState
import com.quaranix.postit.feature.settings.analytics.AnalyticsSettingsFragment
import com.quaranix.postit.persistence.settings.updateNoAwait

/**
 * A settings switch's change; kind 23 stores the analytics consent (SettingsCollector then turns
 * collection on or off).
 */
class ChangeCallback(
    @JvmField val fragment: AnalyticsSettingsFragment,
    @JvmField val section: PreferenceSectionView,
    @JvmField val state: PreviewState,
    @JvmField val kind: Int,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        state.value = checked
        fragment.settingsRepository.updateNoAwait { it.copy(isAnalyticsEnabled = checked) }
    }
}
