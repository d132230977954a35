package app.settings.camera

import com.quaranix.postit.feature.settings.cameraoptions.CameraOptionsSettingsFragment
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.updateNoAwait

/** Stores a camera option chosen in a list; kind 0 is the shutter button mode. */
class SettingsOnSelected(
    @JvmField val kind: Int,
    @JvmField val fragment: CameraOptionsSettingsFragment,
) : (Any?, Any?) -> Unit {
    override fun invoke(selected: Any?, old: Any?) {
        when (kind) {
            0 -> fragment.settingsRepository.updateNoAwait(ShutterButtonModeCopier(selected as Settings.ShutterButtonMode) as (Settings) -> Settings)
        }
    }
}
