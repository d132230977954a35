package app.camera

import android.media.Image
import kotlinx.coroutines.CompletableDeferred

/**
 * A still capture asked of the camera: the shutter completes when the capture starts, images with
 * the picture, results with what the capture request set.
 */
class CaptureViewState : CaptureStage() {
    val shutter = CompletableDeferred<Unit>()
    val images = CompletableDeferred<Image>()
    val results = CompletableDeferred<PhotoSource>()
}
