/*
 * Continuation object for MappingCollector.emit: invokeSuspend saves the incoming value, sets the
 * top bit of resultState and calls emit again with a null value and this object.
 */
package notedetails;

import app.library.MappingCollector;

public final class EmitContinuationB extends sm.c_2 {
    public Object result;
    public int resultState;
    public final MappingCollector target;

    public EmitContinuationB(MappingCollector target, qm.d_2 continuation) {
        super(continuation);
        this.target = target;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the suspended call as resuming
        this.resultState |= Integer.MIN_VALUE;
        return this.target.emit(null, this);
    }
}
