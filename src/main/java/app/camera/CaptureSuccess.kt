/*
 * Pairs a captured image with its photo metadata as a Phase result.
 */
package app.camera

import app.camera.Phase
import app.camera.PhotoSource

internal data class CaptureSuccess(
        val image: CloseableImage,
        val metadata: PhotoSource) : Phase()
