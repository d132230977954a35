/*
 * Mirrors the TextureView surface lifecycle into the camera view's preview flow. An available
 * texture becomes a TextureSource, and destruction resets the flow to NoSource. Size changes and
 * frame updates are ignored.
 */
package app.camera

import android.graphics.SurfaceTexture
import android.view.TextureView
import com.quaranix.postit.feature.capture.camera.CaptureCameraView

/**
 * Publishes the availability of the preview surface texture to the camera view's preview state.
 */
internal class CaptureSurfaceListener(private val cameraView: CaptureCameraView) :
    TextureView.SurfaceTextureListener {

  override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
  }

  override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
    cameraView.previewFlow.value = TextureSource(surface)
  }

  override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
  }

  override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
    cameraView.previewFlow.value = NoSource.Instance
    // Returning true lets TextureView release the surface texture once this callback returns.
    return true
  }
}
