/*
 * Touch-slop state for one pointer. It becomes a drag once the pointer passes the slop, and a
 * two-finger ZoomRotateState when a second finger lands. On a plain release it hides or shows the
 * editor according to mode.
 */
package app.noteeditor;

import android.graphics.PointF;
import android.view.MotionEvent;

import app.animation2.TrackedPoint;
import app.support.AppUtils;
import appsupport.MathUtils;
import gesture.TouchState;

public final class DragOrSelectState extends TouchSlopState {
    public final int mode;

    public DragOrSelectState(DragTextView dragTextView, TrackedPoint trackedPoint, int mode) {
        super(dragTextView, trackedPoint);
        this.mode = mode;
    }

    @Override
    public final TouchState onDrag(MotionEvent event) {
        // notifyTextChanged runs before any movement. The whole offset from the down point is then
        // applied in one moveWithSnap call, and VelocityTouchState takes over with the same
        // tracker.
        this.editor.notifyTextChanged();
        PointF pointF = this.pointer.downPoint;
        this.editor.moveWithSnap(MathUtils.INSTANCE.distanceX(pointF, this.pointer), MathUtils.INSTANCE.distanceY(pointF, this.pointer), 0.0f, 0.0f);
        return new VelocityTouchState(this.editor, this.pointer);
    }

    @Override
    public final TouchState onPointerDown(MotionEvent event) {
        this.editor.notifyTextChanged();
        // The new finger's tracker is built from this event and paired with the existing one.
        return new ZoomRotateState(this.editor, this.pointer, AppUtils.createTouchTracker(event));
    }

    @Override
    public final void onGestureEnd(MotionEvent event) {
        // Mode 0 hides the editor on release and any other mode shows it. IdleState picks 1 for an
        // unfocused press on the text or a ChromeOS case-2 zone, and 0 otherwise.
        switch (this.mode) {
            case 0:
                this.editor.hideEditor();
                return;
            default:
                this.editor.showEditor();
                return;
        }
    }
}
