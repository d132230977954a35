package app.capture2

import com.quaranix.postit.feature.capture.CaptureFragment
import com.quaranix.postit.persistence.settings.updateNoAwait
import app.analytics.CaptureAnalyticsData
import app.analytics.CaptureMode
import app.camera.CloseableImage
import app.camera.PhotoSource
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.sync.ImageRepository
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
                (worker as CaptureWorkerImpl).savePhoto(it)
            }

            // When no result screen is wanted, the capture is only recorded in settings and the
            // repository, and no analytics or UI work follows.
            if (!state.navigateToResult) {
                val cwr = worker as CaptureWorkerImpl
                cwr.settingsRepository.updateNoAwait {
                    it.markCaptureCompleted(uuid)
                }
                (cwr.photoRepository as ImageRepository).onPhotoSaved(uuid)
                return
            }

            val analyticsData: CaptureAnalyticsData
            //demo mode処理
            if (state.isDemo) {
                // Demo captures record no flash and no photo size, since only mode, options and
                // orientation are passed.
                val orientation =
                    ((state.view() as CaptureFragment).resources.configuration).orientation
                val options = (worker as CaptureWorkerImpl).loadCaptureOptions()
                analyticsData = CaptureAnalyticsData(
                    CaptureMode.DEMO,
                    options,
                    false,
                    orientation,
                    null
                )
            } else {
                val useBulb =
                    (state.view() as CaptureFragment).binding.cameraView.isFlashEnabled
                val orientation =
                    ((state.view() as CaptureFragment).resources.configuration).orientation
                val options = (worker as CaptureWorkerImpl).loadCaptureOptions()
                //指定がない場合はIOスレッドで取得
                val size = photoSource.iso ?: withContext(Dispatchers.IO) {
                    (worker as CaptureWorkerImpl).loadPhotoSize(uuid)
                }
                analyticsData = CaptureAnalyticsData(
                    CaptureMode.CAMERA,
                    options,
                    useBulb,
                    orientation,
                    size
                )
            }

            val fragment = state.view() as CaptureFragment
            // Capture is disabled before the result is shown so a second shot cannot start while
            // the result screen opens.
            fragment.binding.cameraView.setCaptureEnabled(false)
            // Launched in the fragment's started scope, so showing the result is tied to that
            // scope rather than to this task.
            fragment.startedScope.launch {
                fragment.showCaptureResult(uuid, analyticsData)
            }
        } catch (e: IOException) {
            ErrorReporter.logError(e, "Failed to save photo")
            val fragment = state.view() as CaptureFragment
            fragment.saveErrorMessage.show()
            fragment.binding.cameraView.resetCapture()
            if (fragment.isStarted) fragment.startCamera()
        }
    }
}
