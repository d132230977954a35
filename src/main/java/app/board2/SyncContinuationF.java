/*
 * Continuation object for BoardRefreshAction.execute that keeps the iteration state, collections
 * and stores the loop needs between calls; invokeSuspend stores the incoming value and calls
 * execute again with three nulls and itself.
 */
package app.board2;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.geo.ItemId;

import app.notes2.Board;

import app.persistence.Database;

import app.storage.BoardStore;

public final class SyncContinuationF extends sm.c_2 {
    public Iterator iterator;
    public Database job;
    public BoardStore session;
    public Object result;
    public List pending;
    public Map entries;
    public Board cache;
    public int resultState;
    public ItemId repository;
    public final BoardRefreshAction action;

    public SyncContinuationF(BoardRefreshAction action, sm.c_2 continuation) {
        super(continuation);
        this.action = action;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flag the suspended call as resuming
        this.resultState |= Integer.MIN_VALUE;
        // The OR keeps the low bits of resultState, so a state of 3 reaches execute as 0x80000003.
        return this.action.execute(null, null, null, this);
    }
}
