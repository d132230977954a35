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

/**
 * Two-phase wait: first see AE enter precapture or settle, then resume on a later result that is
 * no longer precapture.
 */
internal class PreCaptureCallback(
    defaultCallback: CameraCaptureSession.CaptureCallback,
    private val continuation: CancellableContinuation<Unit>
) : ForwardingCaptureCallback(defaultCallback) {
    /**
     * Set by the first qualifying result; a result is never both the trigger and the completion.
     */
    var aeConverged: Boolean = false

    private fun processAeState(result: CaptureResult) {
        val aeState = result.get(CaptureResult.CONTROL_AE_STATE).also {
            Timber.d("Ae state %s", it)
        }

        // Second phase: null also resumes, so devices without AE state do not block.
        if (aeConverged) {
            // Once AE has started precapture or settled, resume as soon as it is no longer in precapture
            if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                continuation.resumeIfActive(Unit)
            }
        } else {
            // Otherwise wait until AE starts precapture or has settled
            aeConverged = aeState == null
                    || aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE
                    || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED
                    || aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED
        }
    }

    /**
     * Completed results, and partial results that carry the AE state, drive the state machine, so
     * one frame can advance it through each phase.
     */
    override fun onCaptureCompleted(
        session: CameraCaptureSession,
        request: CaptureRequest,
        result: TotalCaptureResult
    ) {
        super.onCaptureCompleted(session, request, result)
        processAeState(result)
    }

    override fun onCaptureProgressed(
        session: CameraCaptureSession,
        request: CaptureRequest,
        partialResult: CaptureResult
    ) {
        super.onCaptureProgressed(session, request, partialResult)
        if (partialResult.get(CaptureResult.CONTROL_AE_STATE) != null) {
            processAeState(partialResult)
        }
    }

    override fun onCaptureFailed(
        session: CameraCaptureSession,
        request: CaptureRequest,
        failure: CaptureFailure
    ) {
        super.onCaptureFailed(session, request, failure)
        Timber.d("Pre capture sequence failed")
        // Ends the wait with the failure; resumeWithExceptionIfActive ignores a continuation
        // already resumed or cancelled.
        continuation.resumeWithExceptionIfActive(CaptureException(failure))
    }
}
