/*
 * Routes one touch gesture that starts on a button to the colour picker overlay. On the first
 * touch it opens the picker and presses the button. Once the finger moves past the touch slop,
 * each move is sent to the picker as a fresh down until the picker accepts one. From then on, the
 * rest of the gesture goes to the picker, with coordinates converted from the button's screen
 * position to the picker's. The fields hold per-gesture state, which is reset on each accepted
 * down.
 */
package app.noteeditor

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.quaranix.postit.feature.noteeditor.NoteColorPickerView
import kotlin.math.abs

/**
 * Stateful touch listener that delegates appropriately per gesture from a button to the overlay for the color picker
 * in the note editor.
 */
class NoteColorPickerTouchListener(
    val picker: NoteColorPickerView
) : View.OnTouchListener {

    var touchConsumed = false
    var moved = false

    var downX = 0f
    var downY = 0f

    val location = IntArray(2)
    val touchSlop = ViewConfiguration.get(picker.context).scaledTouchSlop

    var enabled = true

    /**
     * Copies the event and shifts it by the button's screen origin, then back by the picker's. For
     * example, (10,20) in a button at screen (100,500), with the picker at (0,300), arrives as
     * (110,220). The copy is recycled after dispatch.
     */
    fun dispatchToPicker(v: View, event: MotionEvent): Boolean {
        val mapped = MotionEvent.obtainNoHistory(event)
        v.getLocationOnScreen(location)
        mapped.offsetLocation(location[0].toFloat(), location[1].toFloat())
        picker.getLocationOnScreen(location)
        mapped.offsetLocation(-location[0].toFloat(), -location[1].toFloat())
        val handled = picker.dispatchTouchEvent(mapped)
        mapped.recycle()
        return handled
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A down is refused while the picker is already open or the listener is disabled,
                // so the rest of that gesture never reaches this listener.
                if (picker.expanded || !enabled) return false
                downX = event.x
                downY = event.y
                touchConsumed = false
                moved = false
                picker.expanded = true
                v.isPressed = true
                v.drawableHotspotChanged(event.x, event.y)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (touchConsumed) return dispatchToPicker(v, event)

                // Distance is measured on each axis separately from the down point, in the
                // button's own coordinates.
                if (abs(event.x - downX) >= touchSlop ||
                    abs(event.y - downY) >= touchSlop
                ) {
                    moved = true
                }

                if (moved) {
                    // The shared event is temporarily relabelled as a down, so the picker sees a
                    // gesture start; it is set back to move below before returning.
                    event.action = MotionEvent.ACTION_DOWN
                    val handled = dispatchToPicker(v, event)
                    if (handled) {
                        // After the picker accepts, every later event skips the slop logic and
                        // goes straight to it.
                        touchConsumed = true
                        v.isPressed = false
                    } else {
                        // Update the ripple hotspot to the current touch point.
                        v.drawableHotspotChanged(event.x, event.y)
                    }
                } else {
                    v.drawableHotspotChanged(event.x, event.y)
                }

                event.action = MotionEvent.ACTION_MOVE
                return true
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // Extra pointers are not forwarded to the picker.
                return false
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Up and cancel are forwarded only if the picker took over; otherwise the button
                // is just unpressed. Both paths report the event as handled.
                if (touchConsumed) {
                    dispatchToPicker(v, event)
                    return true
                } else {
                    v.isPressed = false
                    return true
                }
            }
            else -> {
                // Remaining actions, such as a secondary pointer lifting, reach the picker only
                // after it took over.
                return if (touchConsumed) dispatchToPicker(v, event) else false
            }
        }
    }
}
