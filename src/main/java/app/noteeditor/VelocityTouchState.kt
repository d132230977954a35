/*
 * Handles a one-finger drag by feeding every event to a VelocityTracker and passing the pointer's
 * displacement and velocity to editor.moveWithSnap. A second pointer switches to ZoomRotateState.
 * A lift or cancel that the pointer accepts returns to IdleState. Both exits recycle the tracker.
 */
package app.noteeditor

import android.view.MotionEvent
import android.view.VelocityTracker
import app.animation2.TrackedPoint
import app.support.AppUtils.Companion.createTouchTracker
import appsupport.MathUtils.distanceX
import appsupport.MathUtils.distanceY
import gesture.TouchState

/**
 * A [touch state][TouchState] for a single-pointer drag whose velocity is tracked by a
 * [VelocityTracker] and passed on to the editor.
 */
internal class VelocityTouchState(
    editor: DragTextView,
    pointer: TrackedPoint,
) : BaseTouchState(editor, pointer) {

    private val velocityTracker = VelocityTracker.obtain()

    override fun consumesEvents(): Boolean = true

    override fun onTouch(event: MotionEvent): TouchState {
        val pointer = pointer
        val prevPos = pointer.previousPoint
        velocityTracker.addMovement(event)
        return when (event.actionMasked) {
            // The tracker is recycled here, so this state must not receive events after it returns
            // the new state.
            MotionEvent.ACTION_POINTER_DOWN -> {
                velocityTracker.recycle()
                ZoomRotateState(editor, pointer, event.createTouchTracker())
            }
            MotionEvent.ACTION_MOVE -> {
                // check throws IllegalStateException if the pointer rejects the move.
                check(pointer.handleTouchEvent(event))
                // A unit of 1000 gives velocities in pixels per second.
                velocityTracker.computeCurrentVelocity(1000)
                editor.moveWithSnap(
                    distanceX(prevPos, pointer),
                    distanceY(prevPos, pointer),
                    velocityTracker.getXVelocity(pointer.activePointerId),
                    velocityTracker.getYVelocity(pointer.activePointerId),
                )
                this
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL -> {
                // When the pointer does not accept the event, the drag continues in this state.
                if (pointer.handleTouchEvent(event)) {
                    velocityTracker.recycle()
                    IdleState(editor)
                } else {
                    this
                }
            }
            else -> {
                pointer.handleTouchEvent(event)
                this
            }
        }
    }
}
