/*
 * Resting touch state of a DragTextView; it waits for a press and picks the gesture state to
 * enter. When DeviceInfo.isChromeOs is false, the choice depends on text focus and whether the
 * press hits the text. When it is true, the selection box's hit zone decides, mapped through
 * DeselectMapping to a tap, a drag, four rotate-scale modes or a rotate gesture. It never consumes
 * events or claims pointers.
 */
package app.noteeditor;

import android.view.MotionEvent;

import app.content.DeviceInfo;
import app.support.AppUtils;
import gesture.TouchState;

import kotlin.NoWhenBranchMatchedException;

public final class IdleState extends TouchState {

    public final DragTextView editor;

    public IdleState(DragTextView dragTextView) {
        this.editor = dragTextView;
    }

    @Override
    public final TouchState onTouch(MotionEvent event) {
        HandleZone hitTest;
        int actionMasked = event.getActionMasked();
        // Only ACTION_DOWN and ACTION_POINTER_DOWN can start a gesture; moves and releases while
        // idle are ignored.
        if (actionMasked != MotionEvent.ACTION_DOWN && actionMasked != MotionEvent.ACTION_POINTER_DOWN) {
            return this;
        }
        if (!DeviceInfo.isChromeOs) {
            // When focused, a press on the text enters GestureVariantState mode 1. A press
            // elsewhere enters DragOrSelectState mode 0, which hides the editor on release.
            if (this.editor.isTextFocused()) {
                if (this.editor.hitTest(event.getX(), event.getY())) {
                    return new GestureVariantState(this.editor, AppUtils.createTouchTracker(event), 1);
                }
                return new DragOrSelectState(this.editor, AppUtils.createTouchTracker(event), 0);
            } else if (this.editor.hitTest(event.getX(), event.getY())) {
                return new DragOrSelectState(this.editor, AppUtils.createTouchTracker(event), 1);
            } else {
                return new DragOrSelectState(this.editor, AppUtils.createTouchTracker(event), 0);
            }
        } else {
            float x = event.getX();
            float y = event.getY();
            SelectionBox selectionBox = this.editor.selectionOverlay;
            // Without a selection overlay there is no zone, so the switch key becomes -1 and the
            // press leaves the state idle.
            if (selectionBox != null) {
                hitTest = selectionBox.hitTest(x, y);
            } else {
                hitTest = null;
            }
            // Ordinal n reads case n + 1 from DeselectMapping. For example, the fifth zone
            // (ordinal 4) gives case 5 and opens RotateScaleTouchHandler mode 1.
            switch (hitTest == null ? -1 : DeselectMapping.$SwitchMap$app$noteeditor$HandleZone[hitTest.ordinal()]) {
                case -1:
                    break;
                case 1:
                    return new TapState(this.editor, AppUtils.createTouchTracker(event), 0);
                case 2:
                    return new DragOrSelectState(this.editor, AppUtils.createTouchTracker(event), 1);
                case 3:
                    return new TapState(this.editor, AppUtils.createTouchTracker(event), 1);
                case 4:
                    // The rotate-scale cases and the rotate case call notifyTextChanged before
                    // handing over; the tap and drag cases do not.
                    this.editor.notifyTextChanged();
                    return new RotateScaleTouchHandler(this.editor, AppUtils.createTouchTracker(event), 0);
                case 5:
                    this.editor.notifyTextChanged();
                    return new RotateScaleTouchHandler(this.editor, AppUtils.createTouchTracker(event), 1);
                case 6:
                    this.editor.notifyTextChanged();
                    return new RotateScaleTouchHandler(this.editor, AppUtils.createTouchTracker(event), 2);
                case 7:
                    this.editor.notifyTextChanged();
                    return new RotateScaleTouchHandler(this.editor, AppUtils.createTouchTracker(event), 3);
                case 8:
                // Cases 8 to 15 all share GestureVariantState mode 0, which rotates the text about
                // its center.
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    this.editor.notifyTextChanged();
                    return new GestureVariantState(this.editor, AppUtils.createTouchTracker(event), 0);
                default:
                    // Any other case number, such as 0 from an unset table slot, throws
                    // NoWhenBranchMatchedException.
                    throw new NoWhenBranchMatchedException();
            }
            return this;
        }
    }

    @Override
    public final boolean consumesEvents() {
        return false;
    }

    @Override
    public final boolean handlesPointer(int pointerId) {
        // The idle state owns no pointer, so every id is declined.
        return false;
    }
}
