/*
 * Touch-slop state for a press that ends without dragging. Mode 0 hides the editor on release;
 * other modes mark the edit text selected and refresh the selection overlay. A drag past the slop
 * returns to IdleState through the inherited onDrag.
 */
package app.noteeditor;

import android.view.MotionEvent;

import app.animation2.TrackedPoint;

public final class TapState extends TouchSlopState {
    public final int mode;

    public TapState(DragTextView dragTextView, TrackedPoint trackedPoint, int mode) {
        super(dragTextView, trackedPoint);
        this.mode = mode;
    }

    @Override
    public final void onGestureEnd(MotionEvent event) {
        switch (this.mode) {
            case 0:
                this.editor.hideEditor();
                return;
            default:
                this.editor.editText.setSelected(true);
                this.editor.updateSelectionOverlay();
                return;
        }
    }
}
