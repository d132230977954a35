/*
 * Inflates the capture screen layout and builds its view binding, failing fast when the layout
 * lacks any view the binding needs. The single invoke method inflates the layout, optionally
 * attaches it to the parent, then looks up each required child in a fixed order inside nested null
 * checks, so each successful lookup unlocks the next. A running missingId variable holds the ID
 * being searched at every step, so when any lookup returns null, control falls out of the nesting
 * to the final throw, which names that ID. Only when all eighteen children are found does it
 * return a binding.
 */
package app.capture2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.quaranix.postit.R
import com.quaranix.postit.feature.capture.CaptureButton
import com.quaranix.postit.feature.capture.camera.CaptureCameraView
import com.quaranix.postit.feature.capture.databinding.FragmentCaptureBinding

/**
 * Implements the three-argument function type itself, so the object can be handed anywhere an
 * inflate function of this shape is expected; it keeps no state, so one shared instance serves
 * every call.
 */
object FragmentCaptureBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> FragmentCaptureBinding {


    /**
     * Arguments follow the usual inflate convention: parent may be null only when attachToRoot is
     * false, because the attach step dereferences it with !! and would throw NullPointerException
     * otherwise.
     */
    override fun invoke(inflater: LayoutInflater, parent: ViewGroup?, attachToRoot: Boolean): FragmentCaptureBinding {
        // Passing parent while forcing attach to false lets the inflater use the parent for the
        // root's layout parameters without adding it yet; attaching is done explicitly below,
        // before any child lookup, so a later missing-view error leaves the root already added to
        // the parent.
        val rootView = inflater.inflate(R.layout.fragment_capture, parent, false)
        if (attachToRoot) {
            parent!!.addView(rootView)
        }
        // Starts at the first ID to be looked up; each level of nesting reassigns it just before
        // its own lookup, so after a null result it names exactly the view that was not found.
        // Example: if action_back exists but action_capture does not, the value left here is
        // R.id.action_capture.
        var missingId: Int = R.id.action_ask_permission
        // findChildViewById searches the children of rootView for the ID and yields null when none
        // matches; that nullable result is what drives the nested checks.
        val actionAskPermission: Button? = ViewBindings.findChildViewById(rootView, R.id.action_ask_permission)
        if (actionAskPermission != null) {
            missingId = R.id.action_back
            val actionBack: ImageButton? = ViewBindings.findChildViewById(rootView, R.id.action_back)
            if (actionBack != null) {
                missingId = R.id.action_capture
                val actionCapture: CaptureButton? = ViewBindings.findChildViewById(rootView, R.id.action_capture)
                if (actionCapture != null) {
                    missingId = R.id.action_demo
                    val actionDemo: ImageButton? = ViewBindings.findChildViewById(rootView, R.id.action_demo)
                    if (actionDemo != null) {
                        missingId = R.id.action_import
                        val actionImport: ImageButton? = ViewBindings.findChildViewById(rootView, R.id.action_import)
                        if (actionImport != null) {
                            missingId = R.id.action_torch
                            val actionTorch: CheckBox? = ViewBindings.findChildViewById(rootView, R.id.action_torch)
                            if (actionTorch != null) {
                                missingId = R.id.camera_error
                                val cameraError: TextView? = ViewBindings.findChildViewById(rootView, R.id.camera_error)
                                if (cameraError != null) {
                                    missingId = R.id.camera_view
                                    val cameraView: CaptureCameraView? = ViewBindings.findChildViewById(rootView, R.id.camera_view)
                                    if (cameraView != null) {
                                        missingId = R.id.hint_dark_image
                                        val hintDarkImage: TextView? = ViewBindings.findChildViewById(rootView, R.id.hint_dark_image)
                                        if (hintDarkImage != null) {
                                            missingId = R.id.hint_move_closer
                                            val hintMoveCloser: TextView? = ViewBindings.findChildViewById(rootView, R.id.hint_move_closer)
                                            if (hintMoveCloser != null) {
                                                missingId = R.id.hint_shake
                                                val hintShake: TextView? = ViewBindings.findChildViewById(rootView, R.id.hint_shake)
                                                if (hintShake != null) {
                                                    missingId = R.id.hints
                                                    val hints: LinearLayout? = ViewBindings.findChildViewById(rootView, R.id.hints)
                                                    if (hints != null) {
                                                        missingId = R.id.hold_to_capture_animation
                                                        val holdToCaptureAnimation: ImageView? =
                                                            ViewBindings.findChildViewById(rootView, R.id.hold_to_capture_animation)
                                                        if (holdToCaptureAnimation != null) {
                                                            // Shadows the inflated View with a
                                                            // ConstraintLayout-typed reference for the binding's
                                                            // constructor; the cast happens only after the first
                                                            // thirteen lookups succeed, and a root of any other
                                                            // type throws ClassCastException here rather than
                                                            // the missing-view error.
                                                            val rootView: ConstraintLayout = rootView as ConstraintLayout
                                                            missingId = R.id.torch
                                                            val torch: FrameLayout? = ViewBindings.findChildViewById(rootView, R.id.torch)
                                                            if (torch != null) {
                                                                missingId = R.id.torch_off
                                                                val torchOff: TextView? = ViewBindings.findChildViewById(rootView, R.id.torch_off)
                                                                if (torchOff != null) {
                                                                    missingId = R.id.torch_on
                                                                    val torchOn: TextView? = ViewBindings.findChildViewById(rootView, R.id.torch_on)
                                                                    if (torchOn != null) {
                                                                        missingId = R.id.touch_and_hold_hint
                                                                        val touchAndHoldHint: FrameLayout? =
                                                                            ViewBindings.findChildViewById(rootView, R.id.touch_and_hold_hint)
                                                                        if (touchAndHoldHint != null) {
                                                                            missingId = R.id.touch_and_hold_hint_arrow
                                                                            val touchAndHoldHintArrow: View? =
                                                                                ViewBindings.findChildViewById(rootView, R.id.touch_and_hold_hint_arrow)
                                                                            if (touchAndHoldHintArrow != null) {
                                                                                // Every required child is now non-null, so the
                                                                                // smart-cast values fill the constructor; the same
                                                                                // ConstraintLayout root is passed twice, once first
                                                                                // and once right after holdToCaptureAnimation.
                                                                                return FragmentCaptureBinding(
                                                                                    rootView,
                                                                                    actionAskPermission,
                                                                                    actionBack,
                                                                                    actionCapture,
                                                                                    actionDemo,
                                                                                    actionImport,
                                                                                    actionTorch,
                                                                                    cameraError,
                                                                                    cameraView,
                                                                                    hintDarkImage,
                                                                                    hintMoveCloser,
                                                                                    hintShake,
                                                                                    hints,
                                                                                    holdToCaptureAnimation,
                                                                                    rootView,
                                                                                    torch,
                                                                                    torchOff,
                                                                                    torchOn,
                                                                                    touchAndHoldHint,
                                                                                    touchAndHoldHintArrow
                                                                                )
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null, since the one return sits at the innermost
        // level; this rootView is the outer View, because the ConstraintLayout shadow is scoped to
        // the nested block. getResourceName yields the full package:type/entry name of the ID.
        val resourceName = rootView.getResources().getResourceName(missingId)
        // Example: a layout lacking hint_shake reaches this line with missingId set to
        // R.id.hint_shake, so the message ends with that view's full resource name and no binding
        // is returned.
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
