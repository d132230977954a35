/*
 * Forwards capture session state changes to the camera view's coroutines. A configured session
 * starts preview processing in the session scope, a closed session cancels the session job, and a
 * failed configuration schedules a reconnect.
 */
package app.camera

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.view.Surface
import timber.log.Timber
import com.quaranix.postit.feature.capture.camera.CaptureCameraView
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SessionStateCallback(
  private val cameraView: CaptureCameraView,
  private val sessionJob: CompletableJob,
  private val coroutineScope: CoroutineScope,
  private val characteristics: CameraCharacteristics,
  private val device: CameraDevice,
  private val surfaces: ArrayList<Surface>,
  private val previewSurface: Surface
) : CameraCaptureSession.StateCallback() {
  override fun onConfigured(session: CameraCaptureSession) {
    Timber.i("Capture session configured")
    // Launched in the session scope, so the preview processing stops when sessionJob is cancelled,
    // as it is in onClosed.
    coroutineScope.launch {
      cameraView.processPreviewState(
          characteristics, device, session, surfaces, previewSurface
      )
    }
  }

  override fun onClosed(session: CameraCaptureSession) {
    Timber.i("Capture session closed")
    sessionJob.cancel()
  }

  override fun onConfigureFailed(session: CameraCaptureSession) {
    Timber.i("Capture session failed to configure")
    // Runs in the camera view's own scope rather than the session scope, so the reconnect is not
    // tied to the session job's cancellation.
    cameraView.scope.launch(Dispatchers.Main) { cameraView.tryReconnectCamera(sessionJob) }
  }
}
