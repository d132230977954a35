/*
 * Wraps the int passed with each system UI visibility change in a WindowFlags and passes it to the
 * stored BoardTransactionAction.
 */
package app.ui2;

import android.view.View;

import app.board.layout.BoardTransactionAction;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final BoardTransactionAction action;

    public SystemUiVisibilityListener(BoardTransactionAction boardTransactionAction) {
        this.action = boardTransactionAction;
    }

    @Override // android.view.View.OnSystemUiVisibilityChangeListener
    public final void onSystemUiVisibilityChange(int i) {
        this.action.invoke(new WindowFlags(i));
    }
}
