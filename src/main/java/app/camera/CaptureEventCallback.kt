/*
 * Turns camera2 capture callbacks into completions of the shutter, images and results handles held
 * in the shared capture state, so code waiting on a still capture learns when it starts, fails, is
 * aborted or finishes. Both start and completion complete the shutter signal. Completion also
 * publishes a PhotoSource with the ISO from the request. Failure completes all three handles with
 * one CaptureException and then notifies the owner through onFailure.
 */
package app.camera

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import appsupport.Benchmark
import com.quaranix.postit.common.ui.cameraview.CaptureException

internal class CaptureEventCallback(
  private val captureChannels: CaptureViewState,
  private val benchmark: Benchmark,
  private val onFailure: () -> Unit
) : CameraCaptureSession.CaptureCallback() {

  /**
   * An aborted sequence cancels the three handles instead of failing them, and onFailure is not
   * called.
   */
  override fun onCaptureSequenceAborted(session: CameraCaptureSession, sequenceId: Int) {
    captureChannels.shutter.cancel()
    captureChannels.images.cancel()
    captureChannels.results.cancel()
  }

  override fun onCaptureStarted(
    session: CameraCaptureSession,
    request: CaptureRequest,
    timestamp: Long,
    frameNumber: Long
  ) {
    benchmark.split("started")
    captureChannels.shutter.complete(Unit)
  }

  override fun onCaptureFailed(
    session: CameraCaptureSession,
    request: CaptureRequest,
    failure: CaptureFailure
  ) {
    val captureException = CaptureException(failure)
    captureChannels.shutter.completeExceptionally(captureException)
    captureChannels.images.completeExceptionally(captureException)
    captureChannels.results.completeExceptionally(captureException)
    onFailure()
  }

  override fun onCaptureCompleted(
    session: CameraCaptureSession,
    request: CaptureRequest,
    result: TotalCaptureResult
  ) {
    captureChannels.shutter.complete(Unit)
    benchmark.split("captureTaken")
    // ISO is read from the request rather than the result, so it is the requested sensor
    // sensitivity, and it is null when the request did not set it.
    captureChannels.results.complete(
        PhotoSource(iso = request.get(CaptureRequest.SENSOR_SENSITIVITY))
    )
  }
}
