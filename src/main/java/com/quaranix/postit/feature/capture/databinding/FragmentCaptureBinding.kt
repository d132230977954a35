/*
 * Holds the capture screen's views as public fields, from the permission and torch controls to the
 * hint texts and camera view. It looks nothing up itself: the constructor's caller supplies every
 * view already typed.
 */
package com.quaranix.postit.feature.capture.databinding

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.quaranix.postit.feature.capture.CaptureButton
import com.quaranix.postit.feature.capture.camera.CaptureCameraView

/** The views of fragment_capture, as FragmentCaptureBindingInflater finds them. */
class FragmentCaptureBinding(
    private val rootView: ConstraintLayout,
    val actionAskPermission: Button,
    val actionBack: ImageButton,
    val actionCapture: CaptureButton,
    val actionDemo: ImageButton,
    val actionImport: ImageButton,
    val actionTorch: CheckBox,
    val cameraError: TextView,
    val cameraView: CaptureCameraView,
    val hintDarkImage: TextView,
    val hintMoveCloser: TextView,
    val hintShake: TextView,
    val hints: LinearLayout,
    val holdToCaptureAnimation: ImageView,
    val root: ConstraintLayout,
    val torch: FrameLayout,
    val torchOff: TextView,
    val torchOn: TextView,
    val touchAndHoldHint: FrameLayout,
    val touchAndHoldHintArrow: View,
) : ViewBinding {
    /**
     * Returns the first constructor argument, not the public root field, which is passed
     * separately and need not be the same layout.
     */
    override fun getRoot(): View = rootView
}
