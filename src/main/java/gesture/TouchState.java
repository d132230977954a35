package gesture;

import android.view.MotionEvent;

/**
 * A state of the note editor's text touch handling (DragTextView, app.noteeditor's states): each event
 * gives the state that handles the next one.
 */
public abstract class TouchState {
    public abstract TouchState onTouch(MotionEvent event);

    /** Whether this state takes the gesture for itself (a drag, zoom or rotation under way). */
    public abstract boolean consumesEvents();

    /** Whether the pointer with this id belongs to the gesture this state follows. */
    public abstract boolean handlesPointer(int pointerId);
}
