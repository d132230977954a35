/*
 * Sends collected flow values into a ProducerScope channel. Mode 0 sends them unchanged; any other
 * mode swaps null for the coroutines-internal NULL marker, which is why internal access is
 * suppressed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.trello.export2

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.NULL

internal class FlowEmitter(
    private val target: ProducerScope<Any?>,
    private val mode: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> target.send(value)
            // null values are sent through the channel as a surrogate
            else -> target.send(value ?: NULL)
        }
    }
}
