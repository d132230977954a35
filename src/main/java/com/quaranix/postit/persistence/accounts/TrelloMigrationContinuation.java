package com.quaranix.postit.persistence.accounts;

public final class TrelloMigrationContinuation extends sm.c_2 {
    /**
     * These fields keep the worker's locals alive across a suspension.
     */
    public String spilledString;
    public int spilledInt;
    public Object result;
    public int state;
    public final TrelloMigrationWorker worker;

    public TrelloMigrationContinuation(TrelloMigrationWorker trelloMigrationWorker, sm.c_2 continuation) {
        super(continuation);
        worker = trelloMigrationWorker;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        result = object;
        // The top bit flags a resume, so doWork picks up from this frame.
        state = (state | 0x80000000);
        return worker.doWork(this);
    }
}
