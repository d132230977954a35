/*
 * Adapts a FlowOperator to Flow: collect wraps the downstream collector in a MappingCollector and
 * lets the source collect into that wrapper. The constructor's int only selects the number given
 * to the wrapper.
 */
package app.board;

import app.board3.FlowOperator;
import app.library.MappingCollector;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class BatchedFlow implements Flow {

    public final FlowOperator source;

    public final int batchSize;

    public BatchedFlow(FlowOperator flowOperator, int batchSize) {

        this.batchSize = batchSize;

        this.source = flowOperator;

    }

    @Override  // kotlinx.coroutines.flow.Flow
    public final Object collect(FlowCollector collector, Continuation continuation) {

        // batchSize acts only as a selector here: 0 passes 2 to the wrapper, 1 passes 5, and any
        // other value, negative or large, passes 20.
        switch (this.batchSize) {

            case 0:

                MappingCollector mappingCollector2 = new MappingCollector(collector, 2);

                Object collect2 = this.source.collect(mappingCollector2, continuation);

                // COROUTINE_SUSPENDED passes up unchanged so the caller suspends too; any other
                // return means the source finished, and collect reports Unit.
                return collect2 == CoroutineSingletons.COROUTINE_SUSPENDED ? collect2 : Unit.INSTANCE;

            case 1:

                MappingCollector mappingCollector3 = new MappingCollector(collector, 5);

                Object collect3 = this.source.collect(mappingCollector3, continuation);

                return collect3 == CoroutineSingletons.COROUTINE_SUSPENDED ? collect3 : Unit.INSTANCE;

            default:

                MappingCollector mappingCollector = new MappingCollector(collector, 20);

                Object collect = this.source.collect(mappingCollector, continuation);

                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;

        }

    }

}
