package app.camera

import android.media.ImageReader
import com.quaranix.postit.feature.capture.camera.CaptureCameraView

class ImageCloser(private val view: CaptureCameraView) : ImageReader.OnImageAvailableListener {
    override fun onImageAvailable(reader: ImageReader) {
        val image = reader.acquireNextImage()
        // Images the channel does not accept are released right away
        if (view.captureEvents.trySend(image!!).isFailure) {
            image.close()
        }
    }
}
