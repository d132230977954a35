/*
 * Continuation with three spill slots for a suspended BoardPresenter.handle call; resuming stores
 * the result, sets the high bit of label and re-enters handle with itself, so handle can carry on
 * from the saved label.
 */
package app.content;

import app.noteeditor.BoardPresenter;
import sm.c_2;
import sm.i_2;

public final class SuspendingCallContinuation extends c_2 {
    public Object L$0;
    public Object L$1;
    public i_2 L$2;
    public Object result;
    public int label;
    public final BoardPresenter presenter;

    public SuspendingCallContinuation(BoardPresenter presenter, c_2 completion) {
        super(completion);
        this.presenter = presenter;
    }

    @Override  // sm.c_2
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        return this.presenter.handle(null, null, null, this);
    }
}
