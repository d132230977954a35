/*
 * Shows the camera preview and runs picture taking for the capture screen, on top of the inherited
 * CameraPreviewView. startCamera picks a camera and sizes a JPEG reader and a preview, then opens
 * the device each time the system reports it free and hands it to collectPreviewFrames with the
 * reader's surface as an extra target. takePicture sends a CaptureViewState request to stateEvents
 * and turns its deferred results into phases for the caller. stopCamera cancels the scope made by
 * startCamera and detaches the preview child from its sensor manager. revealPreview animates that
 * same child into view, either as a fade or as a circle growing from given screen bounds.
 */
package com.quaranix.postit.feature.capture.camera

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.hardware.SensorEventListener
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewAnimationUtils
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.media.ImageReader
import android.util.Size
import app.camera.CameraClosedEvent
import app.camera.CameraError
import app.camera.CameraOpened
import app.camera.CaptureSuccess
import app.camera.CaptureViewState
import app.camera.CloseableImage
import app.camera.ImageCloser
import app.camera.Phase
import app.camera.PreviewPhase
import app.camera.openCameraAvailability
import app.camera.openCameraDevice
import app.coroutines.DispatcherSet
import com.quaranix.postit.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import app.camera.CameraPreviewView
import app.capture3.CaptureAnimatorListener
import app.capture2.DemoCaptureView
import com.melsanor.apputils.appcompat.ui.Interpolators
import kotlin.coroutines.coroutineContext
import kotlin.math.hypot
import kotlin.math.max
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import timber.log.Timber

class CaptureCameraView(context: Context, attrs: AttributeSet?) : CameraPreviewView(context, attrs) {

    companion object {
        const val DEFAULT_STATE = 0
    }

    /**
     * The child that revealPreview animates and that stopCamera unregisters as a sensor listener;
     * while null, revealPreview returns at once and stopCamera only stops the camera.
     */
    var preview: DemoCaptureView? = null

    suspend fun revealPreview(fromBounds: Rect?) {
        val childContent = preview ?: return
        // Let the preview finish its setup before it is revealed
        childContent.pendingLoad?.join()
        // If the caller was cancelled while waiting for pendingLoad, this throws and nothing is
        // animated.
        coroutineContext.ensureActive()
        val appearAnim: Animator
        if (fromBounds == null) {
            childContent.alpha = 0f
            appearAnim = ObjectAnimator.ofFloat(childContent, View.ALPHA, 1f)
        } else {
            val loc = IntArray(2)
            childContent.getLocationOnScreen(loc)
            // The reveal centre is converted from screen to view coordinates: bounds centred at
            // (500, 900) on a child placed at (0, 200) give (500, 700).
            val centerX = fromBounds.centerX() - loc[0]
            val centerY = fromBounds.centerY() - loc[1]
            val maxWidthToEdge = max(centerX, childContent.width - centerX)
            val maxHeightToEdge = max(centerY, childContent.height - centerY)
            // The final radius reaches the farthest corner: for a 1080 x 1920 child and centre
            // (500, 700), the edge distances are 580 and 1220, so the radius is about 1351.
            val finalRadius =
                hypot(maxWidthToEdge.toDouble(), maxHeightToEdge.toDouble()).toFloat()
            appearAnim =
                ViewAnimationUtils.createCircularReveal(
                    childContent,
                    centerX,
                    centerY,
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        20f,
                        resources.displayMetrics
                    ),
                    finalRadius
                )
            // Interpolator and 500 ms duration are set only for the circular reveal; the fade
            // keeps the animator's defaults.
            appearAnim.interpolator = Interpolators.INSTANCE
            appearAnim.duration = 500
        }
        // The child becomes visible before the animator starts; the fade begins from the alpha of
        // 0 set above.
        childContent.visibility = View.VISIBLE
        appearAnim.addListener(CaptureAnimatorListener(this))
        appearAnim.start()
        // The overlay fade starts 300 ms into the reveal; this delay also suspends, so cancelling
        // the caller here skips the fade.
        delay(300)
        childContent.focusAnimator
            .apply {
                // With the values (current, 0, 0) evenly spaced, the overlay reaches 0 halfway
                // through the animator and stays there.
                setFloatValues(childContent.overlayAlpha, 0f, 0f)
                start()
            }
    }

    /**
     * Opens the back camera and keeps its preview running in [scope] until [stopCamera]: a JPEG
     * reader of the largest still size takes the pictures, and each texture the preview view
     * offers gets a capture session.
     */
    fun startCamera() {
        // Stopping first cancels any earlier run, so a second call never leaves two scopes opening
        // the camera.
        stopCamera()
        // Each run gets its own scope; cancelling it ends the availability loop below, and the
        // finally block then closes the reader.
        scope = MainScope() + DispatcherSet.handle
        isReady = true
        textureView.visibility = View.VISIBLE
        scope.launch {
            // The first back-facing camera is preferred, else the first camera listed; with no
            // camera at all an error is shown and the run ends.
            val cameraId = cameraManager.cameraIdList.firstOrNull {
                cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) ==
                    CameraCharacteristics.LENS_FACING_BACK
            } ?: cameraManager.cameraIdList.firstOrNull()
                ?: return@launch listener.showError(R.string.capture_noCameraAvailable, false)
            val characteristics = cameraManager.getCameraCharacteristics(cameraId)
            // A missing flash entry counts as no flash, which hides the torch button.
            val hasFlash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) ?: false
            listener.binding.torch.visibility = if (hasFlash) View.VISIBLE else View.GONE
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
            val configurations = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            // The still size is the largest JPEG output by area, multiplied as Long; without a
            // stream map or JPEG sizes it falls back to 1920 x 1080.
            val stillSize = configurations?.getOutputSizes(ImageFormat.JPEG)
                ?.maxByOrNull { it.width.toLong() * it.height } ?: Size(1920, 1080)
            bufferSize = stillSize
            // The preview size is the largest texture output within 1920 x 1080: from 4032 x 3024,
            // 1920 x 1080 and 1280 x 720 it takes 1920 x 1080. If none fits, the still size is
            // used.
            previewSize = configurations?.getOutputSizes(SurfaceTexture::class.java)
                ?.filter { it.width <= 1920 && it.height <= 1080 }
                ?.maxByOrNull { it.width.toLong() * it.height } ?: stillSize
            // Asks for a new layout pass now that previewSize and bufferSize have changed.
            requestLayout()
            // The reader holds at most two JPEG images at a time.
            val stillReader = ImageReader.newInstance(stillSize.width, stillSize.height, ImageFormat.JPEG, 2)
            stillReader.setOnImageAvailableListener(ImageCloser(this@CaptureCameraView), cameraHandler)
            try {
                // The camera opens each time the system reports it free (while it is open, the
                // reports are not taken); while another app holds it, the screen says so.
                callbackFlow { openCameraAvailability(cameraManager, cameraHandler, cameraId) }
                    .buffer(Channel.RENDEZVOUS).collect { available ->
                        if (!available) return@collect listener.showError(R.string.capture_noCameraAvailable, false)
                        callbackFlow { openCameraDevice(cameraManager, cameraHandler, cameraId) }.collect { event ->
                            when (event) {
                                is CameraOpened -> {
                                    listener.binding.cameraError.visibility = View.GONE
                                    // The still reader's surface is passed with the opened device,
                                    // so still captures can target it.
                                    CameraPreviewView.collectPreviewFrames(
                                        this@CaptureCameraView, characteristics, event.device, null, stillReader.surface
                                    )
                                }
                                is CameraError -> listener.showError(R.string.capture_cameraError, false)
                                is CameraClosedEvent -> listener.showError(R.string.capture_cameraDisconnected, false)
                                else -> Unit
                            }
                        }
                    }
            } finally {
                // Runs however the loop ends, including cancellation from stopCamera.
                stillReader.close()
            }
        }
    }

    /**
     * Takes a picture: Starting once it is asked for, Stopping when the shutter fires, then the
     * picture with what its request set; Running when the capture failed.
     */
    fun takePicture(): Flow<Phase> = flow {
        // The flow is cold: the request is only sent when a caller collects it, and each
        // collection sends a new one.
        emit(PreviewPhase.Starting)
        val request = CaptureViewState()
        stateEvents.send(request)
        try {
            request.shutter.await()
            emit(PreviewPhase.Stopping)
            val image = request.images.await()
            emit(CaptureSuccess(CloseableImage(image), request.results.await()))
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a cancelled collector is not reported as a failed
            // capture.
            throw e
        } catch (e: Exception) {
            // Any other failure while awaiting the request ends with Running and no error detail.
            emit(PreviewPhase.Running)
        }
    }

    fun stopCamera() {
        // isReady makes the scope be cancelled once per start, and skipped when no start has
        // happened.
        if (isReady) {
            Timber.d("Stopping camera view")
            isReady = false
            scope.cancel()
        }

        val childContent = preview
        if (childContent != null) {
            val sensorManager = childContent.sensorManager
            if (sensorManager != null) {
                val listener: SensorEventListener? = childContent
                // Passing the preview as listener removes it from every sensor it was registered
                // for.
                sensorManager.unregisterListener(listener)
            }
        }
    }
}
