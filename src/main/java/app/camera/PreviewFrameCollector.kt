/*
 * Rebuilds the camera capture session each time the preview surface source changes. Each emission
 * cancels the previous emission's session job through the shared jobRef. For a TextureSource it
 * then sizes the texture to the preview size, wraps it in a Surface, and requests a session over
 * that surface, the optional extra surface and previewSurface. The new job is a child of the
 * collecting coroutine, so cancelling the collector also ends the session's work.
 * SessionStateCallback continues the setup once the session is configured.
 */
package app.camera

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.params.OutputConfiguration
import android.hardware.camera2.params.SessionConfiguration
import android.os.Build
import android.view.Surface
import app.content.ErrorReporter
import app.executors.DirectExecutor
import com.quaranix.postit.feature.capture.camera.CaptureCameraView
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class PreviewFrameCollector(
  private val jobRef: Ref.ObjectRef<Job?>,
  private val cameraView: CaptureCameraView,
  private val extraSurface: Surface?,
  private val previewSurface: Surface,
  private val device: CameraDevice,
  private val characteristics: CameraCharacteristics
) : FlowCollector<SurfaceSource> {

  override suspend fun emit(value: SurfaceSource) {
    // Cancel any pending session creation
    jobRef.element?.cancel()
    // The reference is cleared before the NoSource early return, so tearing down leaves no stale
    // job behind.
    jobRef.element = null

    // Early exit if surface is NoSource - we have started to tear down the preview
    if (value == NoSource.Instance) {
      return
    }

    // Do the actual creation of the capture session
    val surfaceTexture = (value as TextureSource).texture.also {
      it.setDefaultBufferSize(cameraView.previewSize.width, cameraView.previewSize.height)
    }

    val newSessionJob = Job(coroutineContext[Job]).also {
      jobRef.element = it
    }
    val coroutineScope = CoroutineScope(coroutineContext + newSessionJob)

    val surface = Surface(surfaceTexture)
    val surfaces = arrayListOf(surface).apply {
      // Clean up the surface we previously created when the session job completes
      newSessionJob.apply {
        // The wrapping Surface is released only when this job completes or is cancelled, such as
        // at the next emission or when the session closes.
        invokeOnCompletion { surface.release() }

        extraSurface?.let { add(it) }
      }
    }
    // The callback receives surfaces without previewSurface, while the session is created over
    // outputSurfaces, which includes it.
    val outputSurfaces = surfaces + previewSurface

    @Suppress("DEPRECATION")
    val sessionStateCallback =
      SessionStateCallback(
        cameraView, newSessionJob, coroutineScope,
        characteristics, device, surfaces, previewSurface
      )

    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        device.createCaptureSession(
            SessionConfiguration(
                0, outputSurfaces.map(::OutputConfiguration),
                DirectExecutor,
                sessionStateCallback
            )
        )
      } else {
        device.createCaptureSession(outputSurfaces, sessionStateCallback, cameraView.cameraHandler)
      }
    } catch (e: Exception) {
      ErrorReporter.report(e)
      // If session creation throws, the error is reported and a reconnect is tried on the main
      // thread with this attempt's job.
      withContext(Dispatchers.Main) { cameraView.tryReconnectCamera(newSessionJob) }
    }
  }
}
