/*
 * Keeps the paused state of a MappingCollector emit call; invokeSuspend saves the incoming result
 * and re-enters emit, passing this object back.
 */
package app.board3;

import app.library.MappingCollector;
import app.callback.d_2;
import sm.c_2;

public final class SourceEmitContinuation extends c_2 {
    public Object result;

    public int label;

    public SourceEmitContinuation(MappingCollector collector, d_2 collectorContinuation) {
        super(collectorContinuation);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the sign bit changes; lower bits such as 1 stay as they were.
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }

    public final MappingCollector collector;

}
