/*
 * Continuation object for SaveCaptureAction.execute that keeps a Database, a BoardStore and a
 * request value besides the last result; invokeSuspend stores that result and calls execute again
 * with three nulls and itself.
 */
package app.board2;

import app.persistence.Database;

import app.storage.BoardStore;

public final class SyncContinuationE extends sm.c_2 {
    public Database job;
    public BoardStore session;
    public w7.f_2 request;
    public Object result;
    public int resultState;
    public final SaveCaptureAction action;

    public SyncContinuationE(SaveCaptureAction action, sm.c_2 continuation) {
        super(continuation);
        this.action = action;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flag the suspended call as resuming
        this.resultState |= Integer.MIN_VALUE;
        return this.action.execute(null, null, null, this);
    }
}
