/*
 * Base for touch states on a DragTextView that follow exactly one tracked pointer.
 */
package app.noteeditor;

import app.animation2.TrackedPoint;
import gesture.TouchState;

public abstract class BaseTouchState extends TouchState {

    public final DragTextView editor;

    public final TrackedPoint pointer;

    public BaseTouchState(DragTextView dragTextView, TrackedPoint trackedPoint) {
        this.editor = dragTextView;
        this.pointer = trackedPoint;
        // Construction throws IllegalArgumentException unless the tracker already has an active
        // pointer, so subclasses may rely on activePointerId from the start.
        if (!trackedPoint.hasActivePointer()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    @Override
    public final boolean handlesPointer(int pointerId) {
        // Only the tracked pointer's id is claimed; any other finger is declined.
        if (pointerId == this.pointer.activePointerId) {
            return true;
        }
        return false;
    }
}
