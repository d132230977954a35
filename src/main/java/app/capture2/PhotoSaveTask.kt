/*
 * Saves a captured image through the state's worker, then either stops or builds capture analytics
 * and hands the saved id to the fragment's result screen. `use` closes the image whether
 * refreshImage returns or throws. An IOException from the try block is logged and shown as an
 * error. It also turns the capture button back on and restarts the camera if the fragment is
 * started. run expects state.view() to be a CaptureFragment, since every branch casts it.
 */
package app.capture2

import com.quaranix.postit.feature.capture.CaptureFragment
import app.analytics.CaptureAnalyticsData
import app.analytics.CaptureMode
import app.camera.CloseableImage
import app.camera.PhotoSource
import java.io.IOException
import kotlinx.coroutines.launch
import app.content.ErrorReporter

internal class PhotoSaveTask(
    private val image: CloseableImage,
    private val state: CaptureViewState,
    private val photoSource: PhotoSource
) {

    suspend fun run() {
        val worker = state.worker
        try {
            //保存後に画像を閉じる
            val uuid = image.use {
                worker.refreshImage(it)
            }

            // When no result screen is wanted, the capture is only recorded (refreshImage put it in
            // settings), and no analytics or UI work follows.
            if (!state.navigateToResult) {
                return
            }

            val analyticsData: CaptureAnalyticsData
            //demo mode処理
            if (state.isDemo) {
                val orientation =
                    ((state.view() as CaptureFragment).resources.configuration).orientation
                val options = worker.readShutterMode()
                analyticsData = CaptureAnalyticsData(
                    CaptureMode.DEMO,
                    options,
                    false,
                    orientation,
                    null
                )
            } else {
                val useBulb =
                    (state.view() as CaptureFragment).binding.cameraView.flashEnabled
                val orientation =
                    ((state.view() as CaptureFragment).resources.configuration).orientation
                val options = worker.readShutterMode()
                val size = photoSource.iso
                analyticsData = CaptureAnalyticsData(
                    CaptureMode.CAMERA,
                    options,
                    useBulb,
                    orientation,
                    size
                )
            }

            val fragment = state.view() as CaptureFragment
            // On this path the button stays disabled; only the IOException branch turns it back
            // on.
            fragment.binding.actionCapture.isEnabled = false
            // showCaptureResult runs in the fragment's startedScope, so run returns without
            // waiting, and an IOException thrown there is not caught below.
            fragment.startedScope.launch {
                fragment.showCaptureResult(uuid, analyticsData)
            }
        } catch (e: IOException) {
            ErrorReporter.logError(e, "Failed to save photo")
            val fragment = state.view() as CaptureFragment
            fragment.saveErrorMessage.show()
            fragment.binding.actionCapture.isEnabled = true
            if (fragment.isStarted()) fragment.startCamera()
        }
    }
}
