package app.debugmenu

import app.navigation.closeScreen
import com.quaranix.postit.feature.settings.developer.CaptureHintsSensitivitySettingsFragment
import com.quaranix.postit.persistence.settings.Settings
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.yield

/**
 * Closes the capture hints screen once the debug section of settings disappears.
 */
class CaptureHintsCollector(val fragment: CaptureHintsSensitivitySettingsFragment) : FlowCollector<Settings> {
    override suspend fun emit(value: Settings) {
        // While debug settings exist, each emission is ignored and collection continues.
        if (value.debug != null) {
            return
        }
        // Debug settings are gone, so the screen is closed and collection stops here
        yield()
        closeScreen(fragment)
        // Suspends until the collecting coroutine is cancelled, so no later emission can close the
        // screen twice.
        awaitCancellation()
    }
}
