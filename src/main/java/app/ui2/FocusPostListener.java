/*
 * One-shot window-focus listener: on the first gain of focus, it shows the keyboard for the group
 * name field if that field is focused, then unregisters itself.
 */
package app.ui2;

import android.view.ViewTreeObserver;

import app.board4.GroupNameEditText;
import app.board4.ShowKeyboardAction;
import app.screens.ActionDispatcher;

public final class FocusPostListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final GroupNameEditText editText;
    public final ActionDispatcher dispatcher;

    public FocusPostListener(GroupNameEditText groupNameEditText, ActionDispatcher actionDispatcher) {
        this.editText = groupNameEditText;
        this.dispatcher = actionDispatcher;
    }

    @Override // android.view.ViewTreeObserver.OnWindowFocusChangeListener
    public final void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (this.editText.isFocused()) {
                // Posted rather than run inline, so the keyboard action runs later from the view's
                // message queue instead of inside this focus callback.
                this.editText.post(new ShowKeyboardAction(this.editText, this.dispatcher));
            }
            // Removed only when focus is gained; focus-loss events leave the listener registered.
            this.editText.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
        }
    }
}
