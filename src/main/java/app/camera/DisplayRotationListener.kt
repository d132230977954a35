/*
 * Keeps the camera view's display rotation in step with display changes. It looks up the changed
 * display by ID and logs a warning when that display is gone. Additions and removals are ignored.
 */
package app.camera

import android.content.Context
import android.hardware.display.DisplayManager
import timber.log.Timber
import com.quaranix.postit.feature.capture.camera.CaptureCameraView

internal class DisplayRotationListener(
  private val context: Context,
  private val cameraView: CaptureCameraView
) :
    DisplayManager.DisplayListener {

  override fun onDisplayChanged(displayId: Int) {
    (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager)
        .getDisplay(displayId)
        ?.let { cameraView.displayRotation = it.rotation }
        ?: Timber.tag("DisplayListener").w("Display with ID $displayId is null")
  }

  override fun onDisplayAdded(displayId: Int) {
  }

  override fun onDisplayRemoved(displayId: Int) {
  }
}
