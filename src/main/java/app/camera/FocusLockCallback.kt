/*
 * Waits during a capture sequence for auto focus to lock, then resumes a coroutine with a boolean
 * derived from the auto exposure state. Both complete results and partial results that carry an AE
 * state go through processResult, each after the superclass handling. A capture failure resumes
 * the coroutine with a CaptureException instead.
 */
package app.camera

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import com.quaranix.postit.common.ui.cameraview.CaptureException
import kotlinx.coroutines.CancellableContinuation
import support.resumeIfActive
import support.resumeWithExceptionIfActive
import timber.log.Timber

internal class FocusLockCallback(
    defaultCallback: CameraCaptureSession.CaptureCallback,
    private val continuation: CancellableContinuation<Boolean>
) : ForwardingCaptureCallback(defaultCallback) {

    private fun processResult(result: CaptureResult) {
        val afState = result.get(CaptureResult.CONTROL_AF_STATE)
        val aeState = result.get(CaptureResult.CONTROL_AE_STATE)

        Timber.d("Got focus state: %s (ae state %s)", afState, aeState)

        // Without an AF state there is no focus lock to wait for, so the wait ends with false at
        // once.
        if (afState == null) {
            continuation.resumeIfActive(false)
            return
        }

        // Check if auto focus has locked
        if (afState != CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
            && afState != CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
            // Any other AF state, such as scanning or inactive, keeps waiting for a later result.
            return
        }

        // False when auto exposure is unavailable, has converged or requires flash
        if (aeState == null
            || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED
            || aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
            continuation.resumeIfActive(false)
        } else {
            // Example: AF FOCUSED_LOCKED with AE SEARCHING resumes true; the same lock with AE
            // CONVERGED resumes false.
            continuation.resumeIfActive(true)
        }
    }

    /**
     * Total results and the partial results that carry the AE state are checked; resumeIfActive
     * keeps a second match from resuming twice.
     */
    override fun onCaptureCompleted(
        session: CameraCaptureSession,
        request: CaptureRequest,
        result: TotalCaptureResult
    ) {
        super.onCaptureCompleted(session, request, result)
        processResult(result)
    }

    override fun onCaptureProgressed(
        session: CameraCaptureSession,
        request: CaptureRequest,
        partialResult: CaptureResult
    ) {
        super.onCaptureProgressed(session, request, partialResult)
        // Partial results without an AE state are skipped; otherwise a locked AF with a null
        // aeState would end the wait with false early.
        if (partialResult.get(CaptureResult.CONTROL_AE_STATE) != null) {
            processResult(partialResult)
        }
    }

    override fun onCaptureFailed(
        session: CameraCaptureSession,
        request: CaptureRequest,
        failure: CaptureFailure
    ) {
        super.onCaptureFailed(session, request, failure)
        Timber.d("Focus lock failed")
        // The failure is thrown at the caller's suspend point rather than returned as a boolean.
        continuation.resumeWithExceptionIfActive(CaptureException(failure))
    }
}
