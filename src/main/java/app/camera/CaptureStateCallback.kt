package app.camera

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Stores the auto focus state of every completed capture in [camera] and forwards the
 * reported sensor sensitivity.
 */
class CaptureStateCallback(val camera: CameraPreviewView) : CameraCaptureSession.CaptureCallback() {
    override fun onCaptureCompleted(
        session: CameraCaptureSession,
        request: CaptureRequest,
        result: TotalCaptureResult
    ) {
        // Runs for every completed capture, so afMode always holds the latest result's AF state,
        // including null when the result omits it.
        camera.afMode = result.get(CaptureResult.CONTROL_AF_STATE)

        // Sensor sensitivity (ISO) of this capture
        result.get(CaptureResult.SENSOR_SENSITIVITY)?.let {
            // The capture callback thread is not the main thread, so the send is moved onto
            // Dispatchers.Main in the controller's scope.
            camera.scope.launch(Dispatchers.Main) { camera.videoSensibility.send(it) }
        }
    }
}
