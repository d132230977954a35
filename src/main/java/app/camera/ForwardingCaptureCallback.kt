/*
 * Base class that passes capture callbacks on unchanged to a wrapped delegate. Subclasses can
 * override only the completion, failure and progress callbacks to intercept them. The buffer-lost,
 * sequence-aborted, started and sequence-completed callbacks are final and go straight to the
 * delegate.
 */
package app.camera

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCaptureSession.CaptureCallback
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.view.Surface

internal abstract class ForwardingCaptureCallback(private val delegate: CaptureCallback) :
    CaptureCallback() {

  /**
   * A subclass that overrides this must call super or the delegate itself, or the delegate never
   * receives the completed result.
   */
  override fun onCaptureCompleted(
    session: CameraCaptureSession,
    request: CaptureRequest,
    result: TotalCaptureResult
  ) {
    delegate.onCaptureCompleted(session, request, result)
  }

  override fun onCaptureFailed(
    session: CameraCaptureSession,
    request: CaptureRequest,
    failure: CaptureFailure
  ) {
    delegate.onCaptureFailed(session, request, failure)
  }

  override fun onCaptureProgressed(
    session: CameraCaptureSession,
    request: CaptureRequest,
    partialResult: CaptureResult
  ) {
    delegate.onCaptureProgressed(session, request, partialResult)
  }

  /**
   * Final, so that no subclass can drop or change these lifecycle events on their way to the
   * delegate.
   */
  final override fun onCaptureBufferLost(
    session: CameraCaptureSession,
    request: CaptureRequest,
    target: Surface,
    frameNumber: Long
  ) {
    delegate.onCaptureBufferLost(session, request, target, frameNumber)
  }

  final override fun onCaptureSequenceAborted(session: CameraCaptureSession, sequenceId: Int) {
    delegate.onCaptureSequenceAborted(session, sequenceId)
  }

  final override fun onCaptureStarted(
    session: CameraCaptureSession,
    request: CaptureRequest,
    timestamp: Long,
    frameNumber: Long
  ) {
    delegate.onCaptureStarted(session, request, timestamp, frameNumber)
  }

  final override fun onCaptureSequenceCompleted(
    session: CameraCaptureSession,
    sequenceId: Int,
    frameNumber: Long
  ) {
    delegate.onCaptureSequenceCompleted(session, sequenceId, frameNumber)
  }
}
