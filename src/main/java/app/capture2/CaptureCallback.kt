package app.capture2

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.quaranix.postit.R
import com.quaranix.postit.feature.capture.CaptureFragment
import com.quaranix.postit.persistence.settings.updateNoAwait
import ed.FragmentUtils
import app.ui2.ActionResult
import app.ui2.BoardSource
import app.ui2.NavigationAction
import app.navigation.Import

/**
 * One callback class serves several registrations, chosen by index: 0 back press, 1 import picker,
 * 2 capture results, 3 action results, any other value permission result.
 */
class CaptureCallback(
    private val textItem: CaptureFragment,
    private val index: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (index) {
            //lambdaブロック 0
            0 -> {
                // The cast only checks the argument type; the callback itself is not used further.
                p1 as OnBackPressedCallback
                textItem.actionHandler.perform()
                BoardSource.navigateBack(textItem)
            }
            //1
            1 -> {
                // A null URI means the picker was dismissed, so the import is cancelled instead of
                // launched.
                val uri = p1 as Uri?
                if (uri == null) {
                    textItem.onImportCancelled()
                } else {
                    textItem.importLauncher.launch(
                        Import(uri, textItem.args.importTarget, textItem.args.importOptions)
                    )
                }
            }
            //2
            2 -> {
                when (val result = p1 as CaptureResult) {
                    is ProgressEvent -> {
                        textItem.handleResult(result.value)
                    }

                    is EmptyResult -> {
                        // The fade is armed on the parent before the visibility change so the
                        // empty view appears animated.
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
                // The board counter is incremented for every action result, including errors and a
                // closed application.
                textItem.settingsRepository.updateNoAwait {
                    it.incrementBoardsCreated()
                }
                when (result.action) {
                    NavigationAction.APPLICATION_CLOSE -> {}
                    NavigationAction.ERROR -> {
                        textItem.binding.captureButton.isEnabled = true
                        textItem.handleResult(null)
                    }
                    NavigationAction.TUTORIAL_STEP ->
                        throw java.lang.AssertionError()
                    NavigationAction.TUTORIAL_FINISHED -> {
                        if (!BoardSource.hasCameraPermission(textItem)) {
                            FragmentUtils.launch(textItem.cameraPermissionLauncher)
                        } else {
                            // The camera is started only when its preview is not already running,
                            // avoiding a double start.
                            if (!textItem.binding.cameraView.isPreviewActive)
                                textItem.startCamera()
                        }
                    }
                }
            }
            //4
            else -> {
                p1 as Boolean
                // The flag is set before checking, so it stays true whether or not permission was
                // granted.
                textItem.hasRequestedPermission = true
                if (BoardSource.hasCameraPermission(textItem)) {
                    textItem.startCamera()
                } else {
                    textItem.showError(R.string.capture_permissionRequired, true)
                }
            }
        }
    }
}
