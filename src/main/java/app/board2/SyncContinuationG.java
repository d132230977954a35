/*
 * Continuation object for BoardImportAction.execute that keeps a Database, a BoardStore and the
 * last result between calls; invokeSuspend stores the incoming value and calls execute again with
 * itself.
 */
package app.board2;

import app.persistence.Database;

import app.storage.BoardStore;

public final class SyncContinuationG extends sm.c_2 {
    public Database job;
    public BoardStore session;
    public Object result;
    public int resultState;
    public final BoardImportAction action;

    public SyncContinuationG(BoardImportAction action, sm.c_2 continuation) {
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
