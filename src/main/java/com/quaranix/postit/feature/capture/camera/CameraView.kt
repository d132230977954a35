/*
 * Holds the camera2 plumbing of a capture view: callbacks and suspend helpers that turn
 * asynchronous camera events into coroutine resumptions and listener events. Session configuration
 * hands off to startSession only while the owning job is active, and closing the session cancels
 * that job. Focus locking and the auto exposure precapture sequence each start a repeating
 * request, then send a cancel trigger followed by a start trigger. Each then suspends until its
 * capture callback sees the expected state in the results. A still capture reports progress by
 * completing the parts of a pending capture, and frames from an image reader are pushed into a
 * conflated channel.
 */
package com.quaranix.postit.feature.capture.camera

import android.animation.Animator
import android.content.Context
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.util.AttributeSet
import android.view.Surface
import android.view.ViewGroup
import app.core.feature.capture.camera.support.BaseCaptureCallback
import app.core.feature.capture.camera.support.CameraEvent
import app.core.feature.capture.camera.support.PictureCapture
import app.core.feature.capture.camera.support.SensitivityResult
import app.shared.core.diagnostics.tracing.Tracer
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber

/**
 * A ViewGroup that places no children; its work lies in the nested callbacks, which share
 * cameraHandler, listener, imageFlow and viewScope.
 */
class CameraView constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    /**
     * Conflated, so only the newest image waits for a consumer; the image listener closes any
     * image this channel does not take.
     */
    private val imageFlow = Channel<Image>(Channel.CONFLATED)

    /**
     * Passed with every capture and repeating request, so capture callbacks run on its thread;
     * with null, camera2 uses the calling thread's looper.
     */
    private var cameraHandler: Handler? = null

    /**
     * Receives Ready and Error; onConfigureFailed sends Error on the main thread, and
     * OnCameraOpenedSuspend sends Ready on whatever context runs it.
     */
    var listener : CameraEventListener = DefaultCameraEventListener()

    // This view adds no children of its own, so there is nothing to place.
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}

    /**
     * Shaped as a completion handler that takes the cause; it releases the surface whatever the
     * cause, including null for normal completion.
     */
    private class SurfaceReleaser(private val surface: Surface) : (Throwable?) -> Unit {
        override fun invoke(cause: Throwable?) = surface.run(Surface::release)
    }

    /**
     * Ties one capture session to a job: the session starts only while the job is active, and
     * closing the session cancels the job. baseRequest and outputs are passed on to startSession
     * unchanged.
     */
    private inner class SessionStateCallback(
        private val job: Job,
        private val scope: CoroutineScope,
        private val characteristics: CameraCharacteristics,
        private val cameraDevice: CameraDevice,
        private val outputs: List<Surface>,
        private val baseRequest: Surface
    ) : CameraCaptureSession.StateCallback() {

        override fun onClosed(session: CameraCaptureSession) {
            super.onClosed(session)
            // Cancelling here makes any later check of job.isActive in this callback fail, so a
            // closed session is never started or reported.
            job.cancel()
        }

        override fun onConfigured(session: CameraCaptureSession) {
            // The job may have been cancelled while configuration was in flight; starting the
            // session then would use a scope that is already cancelled.
            if (job.isActive.not()) {
                return
            }
            startSession(scope,
                characteristics,
                cameraDevice,
                session,
                outputs,
                baseRequest)
        }

        override fun onConfigureFailed(session: CameraCaptureSession) {
            // Camera callbacks arrive on the camera handler thread, so the listener call is moved
            // to the main dispatcher.
            viewScope.launch(Dispatchers.Main) {
                // The Error event is sent only while the job is still active, on the main thread.
                if (job.isActive.not()) return@launch
                listener.onEvent(CameraEvent.Error)
            }
        }

    }

    private inner class OnCameraOpenedSuspend {

        /**
         * Declared as an extension on CoroutineScope, so it can only be called with a scope as
         * receiver; it only sends Ready.
         */
        suspend fun CoroutineScope.invokeSuspend() {
            listener.onEvent(CameraEvent.Ready)
        }

    }

    /**
     * Resumes its continuation once the auto exposure precapture sequence has run. It first waits
     * for a state that marks the sequence as under way, then for the state to leave PRECAPTURE. A
     * failed capture resumes with CaptureException.
     */
    private class PreCaptureCallback(
        private val continuation: CancellableContinuation<Unit>,
        callback: CameraCaptureSession.CaptureCallback?,
        preCapture: PreCaptureSuspend,
        session: CameraCaptureSession
    ) : BaseCaptureCallback(callback) {

        // region Local vars
        private val session: CameraCaptureSession
        /**
         * Set once a result shows the AE state as null, PRECAPTURE, CONVERGED or FLASH_REQUIRED;
         * it stays false while the state is, say, SEARCHING or INACTIVE.
         */
        private var aeConverged: Boolean = false
        // endregion

        // region CameraCaptureSession.CaptureCallback impl
        override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
            super.onCaptureCompleted(session, request, result)
            processResult(result)
        }

        override fun onCaptureFailed(session: CameraCaptureSession, request: CaptureRequest, failure: CaptureFailure) {
            super.onCaptureFailed(session, request, failure)
            Timber.d("Pre capture sequence failed")
            continuation.resumeWithExceptionSafely(CaptureException(failure))
        }

        override fun onCaptureProgressed(session: CameraCaptureSession, request: CaptureRequest, partialResult: CaptureResult) {
            super.onCaptureProgressed(session, request, partialResult)
            // Partial results without an AE state carry nothing this callback checks, so they are
            // skipped.
            if (partialResult.get<Int>(CaptureResult.CONTROL_AE_STATE) != null) {
                processResult(partialResult)
            }
        }
        // endregion

        // region Private methods
        // Once the flag is set, resumes as soon as the auto exposure state leaves PRECAPTURE.
        private fun processResult(result: CaptureResult) {
            val state = result.get<Int>(CaptureResult.CONTROL_AE_STATE)
            Timber.d("Ae state %s", state)
            if (aeConverged) {
                if (state == null || state != CaptureRequest.CONTROL_AE_STATE_PRECAPTURE) {
                    // The repeating request keeps delivering results after this point, so this
                    // branch can be reached again for the same continuation.
                    continuation.resumeSafely(Unit)
                }
                return
            }
            // Worked trace: SEARCHING leaves the flag false; PRECAPTURE sets it; a following
            // CONVERGED resumes. If the first state is already CONVERGED, the flag is set and the
            // resume comes with the next result, so at least two results are needed.
            aeConverged = !(state != null
                    && state != CaptureRequest.CONTROL_AE_STATE_PRECAPTURE
                    && state != CaptureRequest.CONTROL_AE_STATE_CONVERGED
                    && state != CaptureRequest.CONTROL_AE_STATE_FLASH_REQUIRED)
        }
        // endregion

        // region Constructor
        init {
            this.session = session
        }
        // endregion

    }

    /**
     * Waits for autofocus to lock. It resumes with true when the AE state is anything other than
     * null, CONVERGED or FLASH_REQUIRED, and with false otherwise. A missing AF state resumes
     * false at once, and a failed capture resumes with CaptureException.
     */
    private class FocusLockCallback(
        private val continuation: CancellableContinuation<Boolean?>,
        callback: CameraCaptureSession.CaptureCallback?,
        lockFocus: LockFocusSuspend,
        session: CameraCaptureSession
    ) : BaseCaptureCallback(callback) {

        // region Local vars
        private val session: CameraCaptureSession
        // endregion

        // region CameraCaptureSession.CaptureCallback impl
        override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
            super.onCaptureCompleted(session, request, result)
            processResult(result)
        }

        override fun onCaptureFailed(session: CameraCaptureSession, request: CaptureRequest, failure: CaptureFailure) {
            super.onCaptureFailed(session, request, failure)
            Timber.d("Focus lock failed")
            continuation.resumeWithExceptionSafely(CaptureException(failure))
        }

        override fun onCaptureProgressed(session: CameraCaptureSession, request: CaptureRequest, partialResult: CaptureResult) {
            super.onCaptureProgressed(session, request, partialResult)
            // The gate checks the AE state even though processResult first needs the AF state, so
            // a partial result with an AF state but no AE state is skipped.
            if (partialResult.get<Int>(CaptureResult.CONTROL_AE_STATE) != null) {
                processResult(partialResult)
            }
        }
        // endregion

        // region Private methods
        private fun processResult(result: CaptureResult) {
            val af_state = result.get<Int>(CaptureResult.CONTROL_AF_STATE)
            val ae_state = result.get<Int>(CaptureResult.CONTROL_AE_STATE)
            Timber.d("Got focus state: %s (ae state %s)", af_state, ae_state)
            // No AF state in the result means autofocus is not reported, so the wait ends with
            // false instead of hanging.
            if (af_state == null) {
                continuation.resumeSafely(false)
                return
            }
            // Only a locked focus state (focused or not) ends the wait.
            if (af_state != CaptureRequest.CONTROL_AF_STATE_FOCUSED_LOCKED && af_state != CaptureRequest.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                return
            }
            // Example: FOCUSED_LOCKED with AE SEARCHING gives true; NOT_FOCUSED_LOCKED with AE
            // CONVERGED gives false, as does a missing AE state.
            if (ae_state == null || ae_state == CaptureRequest.CONTROL_AE_STATE_CONVERGED || ae_state == CaptureRequest.CONTROL_AE_STATE_FLASH_REQUIRED) {
                continuation.resumeSafely(false)
            } else {
                continuation.resumeSafely(true)
            }
        }
        // endregion

        // region Constructor
        init {
            this.session = session
        }
        // endregion

    }

    /**
     * Suspending focus lock on a session; the same builder is mutated on each call, so its trigger
     * value after a call is START.
     */
    private inner class LockFocusSuspend constructor(
        characteristics: CameraCharacteristics,
        private val builder: CaptureRequest.Builder,
        callback: CameraCaptureSession.CaptureCallback?,
        request: CaptureRequest
    ) {

        // region Local vars
        private val callback: CameraCaptureSession.CaptureCallback?
        private val request: CaptureRequest
        private val characteristics: CameraCharacteristics
        // endregion

        suspend fun CameraCaptureSession.invokeSuspend(): Boolean? {
            // In camera2 a minimum focus distance of 0 marks a fixed-focus lens; a missing value
            // is treated the same way, so such cameras return false without touching the session.
            var focus_distance = characteristics.get<Float>(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE)
            if (focus_distance == null) {
                focus_distance = 0f
            }
            if (focus_distance!! <= 0f) {
                Timber.d("Skipping locking focus, device doesn't support auto focus")
                return false
            }
            Timber.d("Locking focus")
            // Suspends until FocusLockCallback resumes cont; the block itself only issues requests
            // and never resumes.
            return suspendCancellableCoroutine { cont ->
                builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START)
                val callback = FocusLockCallback(cont, this@LockFocusSuspend.callback, this@LockFocusSuspend, this)
                // The prebuilt request repeats so results keep reaching the callback while focus
                // settles; the builder edits below do not change it.
                setRepeatingRequest(request, callback, cameraHandler)
                // A one-off capture with the trigger cancelled first clears any earlier trigger,
                // so the START capture that follows begins a fresh focus scan.
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL)
                capture(builder.build(), callback, cameraHandler)
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START)
                capture(builder.build(), callback, cameraHandler)
                Unit
            }
        }

        // region Constructor
        init {
            this.characteristics = characteristics
            this.callback = callback
            this.request = request
        }
        // endregion

    }

    /**
     * Same pattern as focus locking, but drives the auto exposure precapture trigger and resumes
     * through PreCaptureCallback with Unit.
     */
    private inner class PreCaptureSuspend(
        private val callback: CameraCaptureSession.CaptureCallback?,
        private val request: CaptureRequest,
        private val builder: CaptureRequest.Builder
    ) {

        suspend fun CameraCaptureSession.invokeSuspend(): Unit = suspendCancellableCoroutine { cont ->
            Timber.d("Running pre capture sequence")
            val callback = PreCaptureCallback(cont, this@PreCaptureSuspend.callback, this@PreCaptureSuspend, this)
            // Repeating the base request keeps AE states arriving, so PreCaptureCallback can see
            // PRECAPTURE begin and end.
            setRepeatingRequest(request, callback, cameraHandler)
            // Cancel, then start, each as a separate capture, so the start trigger is not stacked
            // on a precapture already in progress.
            builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL)
            capture(builder.build(), callback, cameraHandler)
            builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START)
            capture(builder.build(), callback, cameraHandler)
            Unit
        }

    }

    /**
     * Maps the camera2 callbacks of a still capture onto the parts of a pending capture: started
     * and result, plus focused when the sequence is aborted.
     */
    private class CaptureCompletionCallback(
        private val pendingCapture: PictureCapture.PendingCapture,
        private val tracer: Tracer,
        private val onFail: () -> Unit
    ) : CameraCaptureSession.CaptureCallback() {

        // region CameraCaptureSession.CaptureCallback impl
        override fun onCaptureSequenceAborted(session: CameraCaptureSession, sequenceId: Int) {
            // An aborted sequence delivers no completed or failed callback, so each part is
            // cancelled rather than left pending.
            pendingCapture.started.cancel()
            pendingCapture.focused.cancel()
            pendingCapture.result.cancel()
        }

        override fun onCaptureStarted(session: CameraCaptureSession, request: CaptureRequest, timestamp: Long, frameNumber: Long) {
            tracer.mark("started")
            pendingCapture.started.complete(Unit)
        }

        override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
            // Completed again so started is resolved even when onCaptureStarted did not arrive
            // first.
            pendingCapture.started.complete(Unit)
            tracer.mark("captureTaken")
            // Sensitivity is read from the request, not the result, so it is the value that was
            // asked for and is null when the request did not set it.
            pendingCapture.result.complete(SensitivityResult(request.get<Int>(CaptureRequest.SENSOR_SENSITIVITY)))
        }

        override fun onCaptureFailed(session: CameraCaptureSession, request: CaptureRequest, failure: CaptureFailure) {
            // The pending capture records the failure before onFail lets the owner react.
            pendingCapture.fail(CaptureException(failure))
            onFail()
        }
        // endregion

    }

    /**
     * Cancels viewScope once an animation finishes; start, cancel and repeat are ignored.
     */
    private inner class AnimationEndListener : Animator.AnimatorListener {

        // region Animator.AnimatorListener impl
        override fun onAnimationStart(animator: Animator) {}

        override fun onAnimationEnd(animator: Animator) {
            // Cancellation is issued from a coroutine inside viewScope, so it also cancels that
            // coroutine along with all other work of the scope.
            viewScope.launch {
                viewScope.cancel()
            }
        }

        override fun onAnimationCancel(animator: Animator) {}

        override fun onAnimationRepeat(animator: Animator) {}
        // endregion

    }

    private inner class ImageAvailableListener : ImageReader.OnImageAvailableListener {

        // region ImageReader.OnImageAvailableListener impl
        override fun onImageAvailable(reader: ImageReader?) = with(reader!!) {
            // Whoever holds the image must close it, or the reader runs out of buffers and stops
            // delivering frames.
            acquireNextImage().run {
                // When the channel refuses the image, it is closed here; on success the consumer
                // of imageFlow owns it.
                if (imageFlow.offerImage(this).not()) {
                    close()
                }
            }
        }
        // endregion

    }

}
