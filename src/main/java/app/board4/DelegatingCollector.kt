package app.board4

import kotlinx.coroutines.flow.FlowCollector

/** A [FlowCollector] that maps each value and passes the result on to another [FlowCollector]. */
class DelegatingCollector(
    private val collector: FlowCollector<Any?>,
    private val caseIndex: Int,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Case 0 reports whether a value is present; any other case passes on the value's fragment, if any.
        when (caseIndex) {
            // A null value maps to false; a null holder or fragment emits nothing.
            0 -> collector.emit(value != null)
            else -> (value as FragmentHolder?)?.fragment?.let { collector.emit(it) }
        }
    }

}
