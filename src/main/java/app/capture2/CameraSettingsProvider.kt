/*
 * Reads capture-related settings from the settings repository and stores captured images.
 * readShutterMode maps the stored shutter-button mode onto PhotoInfo values, while readMaxIso and
 * readShowCaptureHints each read a single field. refreshImage writes a raw image into a new
 * capture and then records it through a settings update. Both image methods cast imageRepository
 * to ImageRepository.
 */
package app.capture2

import android.content.ContentResolver
import android.content.Context
import app.analytics.PhotoInfo
import app.capture4.CaptureWorker
import app.camera.CloseableImage
import app.geo.FolderId
import app.sync.ImageProcessor
import app.sync.ImageRepository
import okio.buffer
import okio.sink
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.SettingsRepository

class CameraSettingsProvider(
    private val imageRepository: ImageProcessor,
    val settingsRepository: SettingsRepository,
    private val contentResolver: ContentResolver,
    val context: Context,
) : CaptureWorker {

    suspend fun readShutterMode(): PhotoInfo {
        val mode = settingsRepository.awaitCurrent().shutterButtonMode
        // The when is used as an expression, so it must cover every ShutterButtonMode value;
        // adding a mode stops this from compiling until it is mapped.
        return when (mode) {
            Settings.ShutterButtonMode.TOUCH_AND_HOLD -> PhotoInfo.TAP_AND_HOLD
            Settings.ShutterButtonMode.TAP -> PhotoInfo.TAP
        }
    }

    /**
     * When debug is null, the default debug settings supply the ISO limit.
     */
    suspend fun readMaxIso(): Int =
        settingsRepository.awaitCurrent().run{
            (debug ?: Settings.Debug.default).maxIsoForCapture
        }

    suspend fun refreshImage(rawImage: CloseableImage): FolderId {
        // The buffered sink is closed by use after writeTo, so the file is fully written before
        // the settings update refers to it.
        val createdImage = (imageRepository as ImageRepository).createCapture { file ->
            file.sink().buffer().use { rawImage.writeTo(it) }
        }
        settingsRepository.update(
            SettingsUpdater(createdImage, 1),
        )
        return createdImage
    }

    /** A discarded capture's picture is deleted. */
    override fun deleteCapture(captureId: FolderId) {
        (imageRepository as ImageRepository).scheduleDelete(captureId)
    }

    suspend fun readShowCaptureHints(): Boolean =
        settingsRepository.awaitCurrent().showCaptureHints
}
