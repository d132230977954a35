/*
 * Decides, after a capture preview, between showing a one-time manual assist tip and closing the
 * capture screen. It reads the current settings through the fragment's settings repository. Before
 * the tip is shown, it marks the tip as shown with HeaderItemFactory's case 0. Otherwise it logs a
 * retake with the presenter's capture state and finishes the activity with a fade.
 */
package app.capture4

import com.quaranix.postit.R
import com.quaranix.postit.feature.capturepreview.CapturePreviewFragment
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.updateNoAwait
import app.analytics.CaptureMode
import app.ui2.ImageTextConfig
import app.util2.showFragment

/**
 * Shows the manual assist tip once, unless the capture runs in demo mode. Otherwise the retake is
 * logged and the capture screen is closed.
 */
class CapturePreviewTipSuspend(private val trackedValue: CapturePreviewFragment) {
    suspend operator fun invoke() {
        val settings = with(trackedValue) { settingsRepository.awaitCurrent() }

        // Both conditions must hold, so a DEMO capture always takes the retake branch, even the
        // first time.
        if (!settings.hasShownManualAssistTip &&
            with(trackedValue) { this.presenter.captureState }.source != CaptureMode.DEMO
        ) {
            with(trackedValue) {
                @Suppress("UNCHECKED_CAST")
                settingsRepository.updateNoAwait(HeaderItemFactory(0) as (Settings) -> Settings)
            }

            val tipConfig = ImageTextConfig().apply {
                startIconResId = R.drawable.manual_assist_tip
                setStartTextRes(R.string.capturePreview_manualAssistTip_title)
                setEndTextRes(R.string.capturePreview_manualAssistTip_text)
                setBottomTextRes(R.string.capturePreview_retake_action)
                setTopTextRes(R.string.capturePreview_addMissingNotes_action)
            }
            with(trackedValue) { manualAssistOnboarding }.showFragment(tipConfig, 8)
        } else {
            val analytics = with(trackedValue) { this.analytics }
            val captureState = with(trackedValue) { this.presenter.captureState }
            analytics.logRetakeCapture(captureState)
            // With no attached activity, the retake is still logged but nothing is closed.
            trackedValue.activity?.apply {
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }
}
