/*
 * Two-finger gesture state that pans, scales and rotates a DragTextView. On each move it compares
 * the focal point, span and angle of the two pointers with their previous positions. It passes the
 * deltas to applyDrag about the new focal point. Lifting one finger hands the other to
 * VelocityTouchState, and up or cancel goes idle. It consumes events and claims both pointer ids.
 */
package app.noteeditor;

import android.graphics.PointF;
import android.view.MotionEvent;

import app.animation2.TrackedPoint;
import app.support.AppUtils;
import appsupport.MathUtils;
import gesture.TouchState;

public final class ZoomRotateState extends TouchState {

    public final DragTextView editor;

    public final TrackedPoint firstPointer;

    public final TrackedPoint secondPointer;

    public ZoomRotateState(DragTextView dragTextView, TrackedPoint firstFinger, TrackedPoint secondFinger) {
        this.editor = dragTextView;
        this.firstPointer = firstFinger;
        this.secondPointer = secondFinger;
        // Both trackers need an active pointer, or construction throws IllegalArgumentException.
        if (!firstFinger.hasActivePointer()) {
            throw new IllegalArgumentException("Failed requirement.");
        } else if (!secondFinger.hasActivePointer()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    @Override
    public final TouchState onTouch(MotionEvent event) {
        // Previous points are taken from the trackers before this event is processed.
        PointF secondPrevious = this.secondPointer.previousPoint;
        PointF firstPrevious = this.firstPointer.previousPoint;
        int actionMasked = event.getActionMasked();
        if (actionMasked != MotionEvent.ACTION_UP) {
            if (actionMasked == MotionEvent.ACTION_MOVE) {
                // A move must be accepted by both trackers; if either refuses,
                // IllegalStateException is thrown.
                if (this.firstPointer.handleTouchEvent(event)) {
                    if (!this.secondPointer.handleTouchEvent(event)) {
                        throw new IllegalStateException("Check failed.");
                    }
                    float midX = MathUtils.INSTANCE.focalX(this.firstPointer, this.secondPointer);
                    float midY = MathUtils.INSTANCE.focalY(this.firstPointer, this.secondPointer);
                    float dx = midX - MathUtils.INSTANCE.focalX(firstPrevious, secondPrevious);
                    float dy = midY - MathUtils.INSTANCE.focalY(firstPrevious, secondPrevious);
                    // Scale is the current span over the previous span from MathUtils.distance.
                    // Fingers 100 apart moving to 150 apart give 1.5.
                    float scale = ((float) Math.hypot(this.secondPointer.x - this.firstPointer.x, this.secondPointer.y - this.firstPointer.y)) / MathUtils.INSTANCE.distance(firstPrevious, secondPrevious);
                    // A NaN ratio, such as 0/0 when both spans are zero, or a non-positive ratio
                    // falls back to 1, so no scaling is applied.
                    if (Float.isNaN(scale) || scale <= 0.0f) {
                        scale = 1.0f;
                    }
                    // Rotation is the change in the angle between the fingers, normalized by
                    // AppUtils.normalizeRadians. For example, a normalized 3π/2 becomes -π/2 after
                    // 2π is removed.
                    float rotation = AppUtils.normalizeRadians(MathUtils.INSTANCE.angle(this.firstPointer, this.secondPointer) - MathUtils.INSTANCE.angle(firstPrevious, secondPrevious));
                    // A turn above pi is applied as the equivalent negative turn.
                    if (rotation > Math.PI) {
                        rotation -= 6.2831855f;
                    }
                    this.editor.applyDrag(dx, dy, scale, rotation, midX, midY);
                    return this;
                }
                throw new IllegalStateException("Check failed.");
            } else if (actionMasked != MotionEvent.ACTION_CANCEL) {
                if (actionMasked != MotionEvent.ACTION_POINTER_UP) {
                    // Other actions, such as a third finger landing, are offered to both trackers
                    // and the gesture continues.
                    this.firstPointer.handleTouchEvent(event);
                    this.secondPointer.handleTouchEvent(event);
                    return this;
                } else if (this.firstPointer.handleTouchEvent(event)) {
                    return new VelocityTouchState(this.editor, this.secondPointer);
                } else {
                    if (this.secondPointer.handleTouchEvent(event)) {
                        return new VelocityTouchState(this.editor, this.firstPointer);
                    }
                    return this;
                }
            }
        }
        return new IdleState(this.editor);
    }

    @Override
    public final boolean consumesEvents() {
        return true;
    }

    @Override
    public final boolean handlesPointer(int pointerId) {
        // Both tracked ids are claimed, so neither finger is offered to other handlers.
        if (pointerId == this.firstPointer.activePointerId || pointerId == this.secondPointer.activePointerId) {
            return true;
        }
        return false;
    }
}
