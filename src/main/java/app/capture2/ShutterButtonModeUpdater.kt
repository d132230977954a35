/*
 * Suspends until the current settings are available, then sets whether the capture button uses
 * touch-and-hold.
 */
package app.capture2

import com.quaranix.postit.feature.capture.CaptureFragment
import com.quaranix.postit.persistence.settings.Settings
import kotlinx.coroutines.CoroutineScope

class ShutterButtonModeUpdater(val fragment: CaptureFragment) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val captureButton = fragment.binding.actionCapture
        val shutterButtonMode = fragment.settingsRepository.awaitCurrent().shutterButtonMode
        // Any mode other than TOUCH_AND_HOLD turns the hold behaviour off.
        captureButton.touchAndHold =
            shutterButtonMode == Settings.ShutterButtonMode.TOUCH_AND_HOLD
    }
}
