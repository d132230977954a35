/*
 * Carries a MappingCollector emit call across suspension: on resumption the value goes into result
 * and emit runs again with this continuation.
 */
package app.board3;

import app.library.MappingCollector;
import app.callback.d_2;
import sm.c_2;

public final class ValueEmitContinuation extends c_2 {
    public Object result;

    public int label;

    public ValueEmitContinuation(MappingCollector collector, d_2 collectorContinuation) {
        super(collectorContinuation);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR with the sign bit leaves the low bits intact, e.g. 3 becomes 0x80000003.
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }

    public final MappingCollector collector;

}
