/*
 * Continuation object for NoteActionTask.execute that keeps a Database, a BoardStore, a GroupBoard
 * and an ItemId between calls; invokeSuspend stores the incoming value, sets the top bit of
 * resultState and calls execute again with itself.
 */
package app.board2;

import app.board.layout.GroupBoard;

import app.geo.ItemId;

import app.persistence.Database;

import app.storage.BoardStore;

public final class SyncContinuationH extends sm.c_2 {
    public Database job;
    public BoardStore session;
    public GroupBoard request;
    public ItemId repository;
    public Object result;
    public int resultState;
    public final NoteActionTask action;

    public SyncContinuationH(NoteActionTask action, sm.c_2 continuation) {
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
