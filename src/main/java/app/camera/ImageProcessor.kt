/*
 * Abstracts per-frame image processing over a context type T. acquireNext pulls a context from an
 * ImageReader, and consume hands it on. processImage unpacks an Image into its size, format and
 * planes and passes them to processPlanes.
 */
package app.camera

import android.media.Image
import android.media.ImageReader
import com.quaranix.postit.capture.UnsupportedImageLayout

internal interface ImageProcessor<T> {
  suspend fun initialize() {}
  fun acquireNext(reader: ImageReader): T?
  suspend fun consume(baseContext: T?)

  @Throws(UnsupportedImageLayout::class)
  fun processImage(baseContext: T?, image: Image, displayRotation: Int) {
    processPlanes(
        baseContext, image.width, image.height, image.format, image.planes, displayRotation
    )
  }

  @Throws(UnsupportedImageLayout::class)
  fun processPlanes(
    baseContext: T?,
    width: Int,
    height: Int,
    format: Int,
    planes: Array<Image.Plane>,
    displayRotation: Int
  )
}
