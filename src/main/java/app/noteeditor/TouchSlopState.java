/*
 * Base state for a single press that has not yet moved past the platform touch slop. Moves are
 * absorbed until either axis passes the slop, which hands over to onDrag. A second finger goes to
 * onPointerDown. A release the tracker accepts calls onGestureEnd and returns to IdleState.
 * Subclasses supply these hooks.
 */
package app.noteeditor;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import app.animation2.TrackedPoint;
import appsupport.MathUtils;
import gesture.TouchState;

public abstract class TouchSlopState extends BaseTouchState {
    public final float touchSlop;

    public TouchSlopState(DragTextView dragTextView, TrackedPoint touchTracker) {
        super(dragTextView, touchTracker);
        // The slop is read once per state from ViewConfiguration, in pixels scaled for the
        // display.
        this.touchSlop = ViewConfiguration.get(dragTextView.getContext()).getScaledTouchSlop();
    }

    // Stays in this state until the pointer has moved past the touch slop.
    @Override
    public final TouchState onTouch(MotionEvent event) {
        PointF downPoint = pointer.downPoint;
        int actionMasked = event.getActionMasked();
        // ACTION_UP falls through to the gesture-end handling below with ACTION_POINTER_UP.
        if (actionMasked != MotionEvent.ACTION_UP) {
            if (actionMasked == MotionEvent.ACTION_MOVE) {
                // A move the tracker refuses throws IllegalStateException.
                if (!pointer.handleTouchEvent(event)) {
                    throw new IllegalStateException("Check failed.");
                }
                // Each axis is tested on its own rather than the diagonal. With a slop of 8, a
                // move of 6 in x and 6 in y (about 8.5 apart) still stays here.
                if (!(Math.abs(MathUtils.INSTANCE.distanceX(downPoint, pointer)) > this.touchSlop) && !(Math.abs(MathUtils.INSTANCE.distanceY(downPoint, pointer)) > this.touchSlop)) {
                    return this;
                }
                // The tracker is adjusted by stepTowards(touchSlop) before onDrag reads it.
                pointer.stepTowards(this.touchSlop);
                TouchState onDrag = onDrag(event);
                // onDrag returning this state throws IllegalArgumentException, so a drag always
                // leaves the slop state.
                if (onDrag.equals(this)) {
                    throw new IllegalArgumentException("onDrag must return a new state");
                }
                return onDrag;
            }
            // Cancel goes idle without calling onGestureEnd, so no release action runs.
            if (actionMasked == MotionEvent.ACTION_CANCEL) {
                return new IdleState(this.editor);
            }
            if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                return onPointerDown(event);
            }
            // Any other action, such as a finger landing, only feeds the tracker.
            if (actionMasked != MotionEvent.ACTION_POINTER_UP) {
                pointer.handleTouchEvent(event);
                return this;
            }
        }
        // If the tracker does not accept the release, the state keeps waiting.
        if (pointer.handleTouchEvent(event)) {
            onGestureEnd(event);
            return new IdleState(this.editor);
        }
        return this;
    }

    public TouchState onDrag(MotionEvent event) {
        // By default a drag past the slop just returns to idle.
        return new IdleState(this.editor);
    }

    public abstract void onGestureEnd(MotionEvent event);

    public TouchState onPointerDown(MotionEvent event) {
        return this;
    }

    @Override
    public final boolean consumesEvents() {
        return false;
    }
}
