package app.capture3

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.quaranix.postit.feature.capture.camera.CaptureCameraView

/** Once the demo picture is revealed over the whole camera view, the camera's own preview is hidden. */
class CaptureAnimatorListener(private val cameraView: CaptureCameraView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        cameraView.textureView.visibility = View.INVISIBLE
    }
}
