package app.camera

import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.roundToInt

internal class FocusTapListener(
    private val focusView: FocusIndicatorView,
    private val onFocusArea: (bound: RectF) -> Unit
) :
    GestureDetector.SimpleOnGestureListener() {

  /**
   * Claiming the down event only inside a CameraPreviewView lets the detector go on to deliver
   * onSingleTapUp.
   */
  override fun onDown(e: MotionEvent) = focusView.parent is CameraPreviewView

  override fun onSingleTapUp(e: MotionEvent): Boolean {
    // Dispatch a tap event with the region of which we want to meter for focus
    RectF().run {
      // The rect is zero-sized at the tap point in view-normalized coordinates, e.g. x 540 in a
      // 1080-wide view gives 0.5.
      offsetTo(e.x / focusView.width, e.y / focusView.height)
      // A negative inset grows the rect by half the drawable size on each side, still normalized.
      inset(-focusView.indicatorDrawable.intrinsicWidth.toFloat() / focusView.width / 2,
          -focusView.indicatorDrawable.intrinsicHeight.toFloat() / focusView.height / 2)
      onFocusArea(this)
    }

    // Animate the view to show at the position where the tap happens
    focusView.blinkFocusIndicatorToPos(e.x.roundToInt(), e.y.roundToInt())

    return true
  }
}
