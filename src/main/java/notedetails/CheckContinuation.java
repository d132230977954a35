/*
 * Continuation object for SwitchingFlowCollector.updateNoteList: invokeSuspend saves the incoming
 * value, sets the top bit of resultState and calls updateNoteList again with null and this object.
 */
package notedetails;

import app.library.SwitchingFlowCollector;

public final class CheckContinuation extends sm.c_2 {
    public Object result;
    public final SwitchingFlowCollector checker;
    public int resultState;

    public CheckContinuation(SwitchingFlowCollector checker, qm.d_2 continuation) {
        super(continuation);
        this.checker = checker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flag the suspended call as resuming
        this.resultState |= Integer.MIN_VALUE;
        return this.checker.updateNoteList(null, this);
    }
}
