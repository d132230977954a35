package app.settings.camera

import com.quaranix.postit.feature.settings.cameraoptions.CameraOptionsSettingsFragment
import com.quaranix.postit.persistence.settings.updateNoAwait

/**
 * Stores a camera option switch's new state: kind 0 the capture hints, any other kind the
 * gridlines.
 */
class CaptureSwitchChangeListener(
    @JvmField val fragment: CameraOptionsSettingsFragment,
    @JvmField val kind: Int,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        when (kind) {
            0 -> fragment.settingsRepository.updateNoAwait { it.copy(showCaptureHints = checked) }
            else -> fragment.settingsRepository.updateNoAwait { it.copy(showCaptureGridlines = checked) }
        }
    }
}
