/*
 * A Flow that re-emits a SourceFlow through a MappingCollector, with the collector's int argument
 * chosen by index. Each collect call wraps the downstream collector in a new MappingCollector, so
 * separate collections share no collector state.
 */
package app.sync;

import app.data.SourceFlow;
import app.library.MappingCollector;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class MappedFlow implements Flow {
    public final int index;
    public final SourceFlow source;

    public MappedFlow(SourceFlow flow, int index) {
        this.index = index;
        this.source = flow;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        // Index 0 selects 17 and index 1 selects 19; any other value, such as 2 or -1, falls to
        // the default and selects 22.
        switch (this.index) {
            case 0:
                MappingCollector firstCollector = new MappingCollector(flowCollector, 17);
                Object collect = this.source.collect(firstCollector, continuation);
                // If the source suspended, COROUTINE_SUSPENDED is passed up so the caller suspends
                // too; any other return value is replaced by Unit.
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            case 1:
                MappingCollector secondCollector = new MappingCollector(flowCollector, 19);
                Object collect2 = this.source.collect(secondCollector, continuation);
                return collect2 == CoroutineSingletons.COROUTINE_SUSPENDED ? collect2 : Unit.INSTANCE;
            default:
                MappingCollector defaultCollector = new MappingCollector(flowCollector, 22);
                Object collect3 = this.source.collect(defaultCollector, continuation);
                return collect3 == CoroutineSingletons.COROUTINE_SUSPENDED ? collect3 : Unit.INSTANCE;
        }
    }
}
