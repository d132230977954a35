/*
 * Continuation that keeps state for a suspended emit on the wrapped flow; resuming it stores the
 * result, sets the high bit of label and re-enters emit with itself.
 */
package app.content;

import app.callback.d_2;
import sm.c_2;
import xp.e0_2;

public final class EmitContinuation extends c_2 {
    public Object L$0;
    public Object result;
    public int label;
    public final e0_2 flow;

    public EmitContinuation(e0_2 flow, d_2 completion) {
        super(completion);
        this.flow = flow;
    }

    @Override  // sm.c_2
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        return this.flow.emit(null, this);
    }
}
