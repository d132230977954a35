/*
 * Sets the touch handler's zooming flag whenever the gesture detector reports a double tap.
 */
package sytelio

import android.view.GestureDetector
import android.view.MotionEvent

/** Flags double taps on the [CanvasTouchHandler]. */
class CanvasDoubleTapListener(
    private val handler: CanvasTouchHandler,
) : GestureDetector.SimpleOnGestureListener() {

    override fun onDoubleTap(e: MotionEvent): Boolean {
        handler.zooming = true
        // Returning true tells the gesture detector the double tap was handled.
        return true
    }
}
