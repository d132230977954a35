// Branches 2 and 3 of CaptureCallback, split off until their screens land: capture results
// (another version's layout, with an empty view) and the demo dialog's result (DemoDialogFragment).
package app.capture2

import android.view.View
import android.view.ViewGroup
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.quaranix.postit.feature.capture.CaptureFragment
import com.quaranix.postit.persistence.settings.updateNoAwait
import ed.FragmentUtils
import app.ui2.ActionResult
import app.ui2.BoardSource
import app.ui2.NavigationAction

/**
 * Index 2 takes a CaptureResult and index 3 an ActionResult; any other index does nothing.
 */
internal fun captureCallbackRest(textItem: CaptureFragment, index: Int, p1: Any?) {
        when (index) {
            //2
            2 -> {
                when (val result = p1 as CaptureResult) {
                    is ProgressEvent -> {
                        // A progress event passes its value straight to handleResult.
                        textItem.handleResult(result.value)
                    }

                    is EmptyResult -> {
                        // The delayed transition must begin before the visibility change so that
                        // the empty view fades in.
                        TransitionManager.beginDelayedTransition(
                            textItem.binding.emptyView.parent as ViewGroup,
                            Fade(Fade.IN)
                        )

                        textItem.binding.emptyView.visibility = View.VISIBLE
                    }
                }
            }
            //3
            3 -> {
                val result = p1 as ActionResult
                // The counter increases for every result, whatever the action, and the update is
                // not awaited.
                textItem.settingsRepository.updateNoAwait {
                    it.incrementBoardsCreated()
                }
                when (result.action) {
                    NavigationAction.APPLICATION_CLOSE -> {}
                    NavigationAction.ERROR -> {
                        // After an error, the capture button is enabled again and the result is
                        // cleared with null.
                        textItem.binding.captureButton.isEnabled = true
                        textItem.handleResult(null)
                    }
                    // A tutorial step is treated as unreachable here and throws.
                    NavigationAction.TUTORIAL_STEP ->
                        throw java.lang.AssertionError()
                    NavigationAction.TUTORIAL_FINISHED -> {
                        // Without camera permission the permission request is launched; with it,
                        // the camera starts only if its preview is not already running.
                        if (!BoardSource.hasCameraPermission(textItem)) {
                            FragmentUtils.launch(textItem.cameraPermissionLauncher)
                        } else {
                            if (!textItem.binding.cameraView.isPreviewActive)
                                textItem.startCamera()
                        }
                    }
                }
            }
        }
}
