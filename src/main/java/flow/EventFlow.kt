package flow

import kotlinx.coroutines.flow.AbstractFlow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A flow of one-off events: each collection runs [block] anew, so events that [block] takes from a
 * channel go to one collector only, and none is replayed to a later one.
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
class EventFlow<T>(private val block: suspend FlowCollector<T>.() -> Unit) : AbstractFlow<T>() {
    override suspend fun collectSafely(collector: FlowCollector<T>) {
        collector.block()
    }
}
