package app.tracing

/**
 * A running performance trace: it is ended by [stop], notes a failure with [onError], opens child
 * traces with [startChild] and records counters with [putMetric] (value first, then name).
 */
interface ArchiveTransaction {
    fun stop()

    fun onError(e: Throwable)

    fun startChild(operation: String): ArchiveTransaction

    fun putMetric(metric: Int, key: String)
}
