/*
 * Continuation object for NoteSuggestTask.execute: invokeSuspend stores the incoming value in
 * result, sets the top bit of resultState and calls execute again with three nulls and itself.
 */
package app.board2;

public final class SyncContinuationD extends sm.c_2 {
    public Object result;
    public int resultState;
    public final NoteSuggestTask task;

    public SyncContinuationD(NoteSuggestTask task, sm.c_2 continuation) {
        super(continuation);
        this.task = task;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flag the suspended call as resuming
        this.resultState |= Integer.MIN_VALUE;
        return this.task.execute(null, null, null, this);
    }
}
