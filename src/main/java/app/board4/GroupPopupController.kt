/*
 * Controls the new-group popup inflated from a ViewStub over a dimming overlay. It registers as a
 * canvas scroll listener, so any scroll hides the popup, and a tap on the overlay hides it too.
 * hide fades out the inflated root and the overlay together, and does nothing while hidden.
 * destroy removes the canvas registration when the board's view goes away.
 */
package app.board4

import android.graphics.PointF
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.core.graphics.ColorUtils
import androidx.core.view.isGone
import androidx.transition.Fade
import androidx.transition.TransitionManager
import app.binding.ActivityLayoutBinding
import app.shape.MathUtils
import sytelio.ScrollListener
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.canvasview.CanvasView

class GroupPopupController(
    val stub: ViewStub,
    val canvas: CanvasView,
    val overlay: View,
    val onPointPicked: (PointF) -> Any?,
) : ScrollListener {

  var binding: ActivityLayoutBinding? = null
  /**
   * Captured at construction, because a ViewStub removes itself from its parent once inflated.
   */
  val parentGroup = stub.parent as ViewGroup
  val lastPoint = PointF(0f, 0f)
  val fade = Fade()
  var hidden: Boolean = true

  init {
    fade.addTarget(overlay)
    // Targeted by ID so the fade can match the popup's view without holding a reference to it.
    fade.addTarget(R.id.new_group_popup)
    fade.setDuration(180L)

    val listeners = canvas.scrollListeners
    // Guards against double registration; if the canvas is already laid out, it notifies this
    // listener at once.
    if (!listeners.contains(this)) {
      listeners.add(this)
      if (canvas.isLaidOut) {
        canvas.notifyScrollListener(this)
      }
    }

        // A tap outside the popup closes it.
        overlay.setOnClickListener { hide() }
        overlay.setBackgroundColor(
            ColorUtils.setAlphaComponent(MathUtils.getThemeColor(overlay.context, android.R.attr.colorBackground), 0x80)
        )
  }

  override fun onCanvasScroll(canvas: CanvasView, scrollX: Int, scrollY: Int) {
    hide()
  }

  fun hide() {
    // Skips the transition when the popup is already hidden.
    if (hidden) return
    TransitionManager.beginDelayedTransition(parentGroup, fade)
    binding?.root?.isGone = true
    overlay.isGone = true
    hidden = true
  }

  /** Unregisters from the canvas's scroll listeners (the board's view is going away). */
  fun destroy() {
    canvas.scrollListeners.remove(this)
  }
}
