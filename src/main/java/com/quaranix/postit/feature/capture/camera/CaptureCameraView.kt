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
import app.camera.CameraPreviewView
import app.capture3.CaptureAnimatorListener
import app.capture2.DemoCaptureView
import com.melsanor.apputils.appcompat.ui.CapterTransitions
import kotlin.coroutines.coroutineContext
import kotlin.math.hypot
import kotlin.math.max
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import logging.Logger

class CaptureCameraView(context: Context, attrs: AttributeSet?) : CameraPreviewView(context, attrs) {

    companion object {
        const val DEFAULT_STATE = 0
    }

    var preview: DemoCaptureView? = null

    /**
     * Returns without animating when no preview is attached. A null fromBounds fades the preview
     * in, otherwise it grows as a circle from the centre of fromBounds.
     */
    suspend fun revealPreview(fromBounds: Rect?) {
        val childContent = preview ?: return
        // Let the preview finish its setup before it is revealed
        childContent.setupJob?.join()
        // The join can take a while, so stop here if the calling coroutine was cancelled meanwhile
        // rather than animate a view that may be gone.
        coroutineContext.ensureActive()
        val appearAnim: Animator
        if (fromBounds == null) {
            childContent.alpha = 0f
            appearAnim = ObjectAnimator.ofFloat(childContent, View.ALPHA, 1f)
        } else {
            val loc = IntArray(2)
            childContent.getLocationOnScreen(loc)
            // fromBounds is in screen coordinates and the reveal centre must be relative to the
            // preview, so subtract the preview's own screen position.
            val centerX = fromBounds.centerX() - loc[0]
            val centerY = fromBounds.centerY() - loc[1]
            // The radius must reach the farthest corner. For a 1000x2000 view revealed from (200,
            // 500), the distances are 800 and 1500, giving a radius of 1700.
            val maxWidthToEdge = max(centerX, childContent.width - centerX)
            val maxHeightToEdge = max(centerY, childContent.height - centerY)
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
            appearAnim.interpolator = CapterTransitions.CAPTURE_INTERPOLATOR
            appearAnim.duration = 500
        }
        // The view must be visible when the animator starts, otherwise neither the fade nor the
        // reveal is shown.
        childContent.visibility = View.VISIBLE
        appearAnim.addListener(CaptureAnimatorListener(this))
        appearAnim.start()
        // The overlay fade starts 300 ms into the appear animation, so the two overlap instead of
        // running one after the other.
        delay(300)
        childContent.focusAnimator
            .apply {
                setFloatValues(childContent.overlayAlpha, 0f, 0f)
                start()
            }
    }

    /**
     * isReady is cleared before the scope is cancelled, so a second call skips the cancel. The
     * sensor listener is unregistered on every call, even when the camera was never ready.
     */
    fun stopCamera() {
        if (isReady) {
            Logger.debug("Stopping camera view")
            isReady = false
            cameraScope.cancel()
        }

        val childContent = preview
        if (childContent != null) {
            val sensorManager = childContent.sensorManager
            if (sensorManager != null) {
                val listener: SensorEventListener? = childContent
                sensorManager.unregisterListener(listener)
            }
        }
    }
}
