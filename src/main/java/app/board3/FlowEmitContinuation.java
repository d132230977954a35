/*
 * Holds the paused state of a FavoriteNotesCollector emit call; resuming stores the result and
 * calls emit again with this same object.
 */
package app.board3;

import app.callback.d_2;
import sm.c_2;
import up.s1_2;

public final class FlowEmitContinuation extends c_2 {
    public Object result;

    public int label;

    public FlowEmitContinuation(FavoriteNotesCollector owner, d_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets only the top bit, so label 2 becomes 0x80000002.
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }

    public final FavoriteNotesCollector owner;

    public s1_2 pendingFlow;

}
