/*
 * Single-pointer touch state with two behaviours chosen by mode. Mode 0 consumes events and
 * rotates the text about the edit text's center as the finger circles it. Mode 1 feeds events to
 * the tracker without consuming them, and switches to ZoomRotateState when a second finger lands.
 * Both return to IdleState once the gesture ends.
 */
package app.noteeditor;

import android.graphics.PointF;
import android.view.MotionEvent;

import app.animation2.TrackedPoint;
import app.support.AppUtils;
import com.google.android.gms.internal.measurement.ViewGeometry;
import com.quaranix.postit.common.ui.FocusClearingEditText;
import gesture.TouchState;

public final class GestureVariantState extends BaseTouchState {

    public final int mode;

    public GestureVariantState(DragTextView dragTextView, TrackedPoint trackedPoint, int mode) {
        super(dragTextView, trackedPoint);
        this.mode = mode;
    }

    @Override
    public final TouchState onTouch(MotionEvent event) {
        switch (this.mode) {
            case 0:
                FocusClearingEditText editText = this.editor.editText;
                int actionMasked = event.getActionMasked();
                // ACTION_UP, ACTION_CANCEL and ACTION_POINTER_UP all go to the release check
                // below. Other actions, such as a finger landing, only update the tracker.
                if (actionMasked != MotionEvent.ACTION_UP) {
                    if (actionMasked != MotionEvent.ACTION_MOVE) {
                        if (actionMasked != MotionEvent.ACTION_CANCEL && actionMasked != MotionEvent.ACTION_POINTER_UP) {
                            this.pointer.handleTouchEvent(event);
                            return this;
                        }
                    } else if (this.pointer.handleTouchEvent(event)) {
                        // The pivot is the edit text's center, so the text turns in place rather
                        // than following the finger.
                        float pivotX = ViewGeometry.viewCenterX(editText);
                        float pivotY = ViewGeometry.viewCenterY(editText);
                        PointF previousPoint = this.pointer.previousPoint;
                        float previousDx = previousPoint.x - pivotX;
                        float previousDy = previousPoint.y - pivotY;
                        float dx = this.pointer.x - pivotX;
                        float dy = this.pointer.y - pivotY;
                        // Signed angle between the previous and current pointer vectors around the pivot.
                        float angle = (float) Math.atan2((previousDx * dy) - (previousDy * dx), (dy * previousDy) + (previousDx * dx));
                        // Example: previous vector (10, 0) and current (0, 10) give cross 100 and
                        // dot 0, so atan2 yields +π/2. A NaN angle, which only NaN inputs produce,
                        // is skipped.
                        if (!Float.isNaN(angle)) {
                            // Only rotation is passed: zero translation, scale 1, about the center
                            // pivot.
                            this.editor.applyDrag(0.0f, 0.0f, 1.0f, angle, pivotX, pivotY);
                            return this;
                        }
                        return this;
                    } else {
                        // A move the tracker refuses throws IllegalStateException instead of being
                        // ignored.
                        throw new IllegalStateException("Check failed.");
                    }
                }
                // The gesture ends only when the tracker accepts the release; otherwise this state
                // stays.
                if (this.pointer.handleTouchEvent(event)) {
                    return new IdleState(this.editor);
                }
                return this;
            default:
                // Mode 1 always offers the event to the tracker before looking at the action.
                this.pointer.handleTouchEvent(event);
                if (event.getActionMasked() != MotionEvent.ACTION_POINTER_DOWN) {
                    if (this.pointer.hasActivePointer()) {
                        return this;
                    }
                    // Once the tracker has no active pointer, the gesture is over and the editor
                    // goes idle.
                    return new IdleState(this.editor);
                }
                this.pointer.handleTouchEvent(event);
                this.editor.notifyTextChanged();
                // notifyTextChanged runs before a second tracker, built from this event, joins the
                // existing one.
                return new ZoomRotateState(this.editor, this.pointer, AppUtils.createTouchTracker(event));
        }
    }

    @Override
    public final boolean consumesEvents() {
        // Only mode 0 reports that it consumes events.
        switch (this.mode) {
            case 0:
                return true;
            default:
                return false;
        }
    }
}
