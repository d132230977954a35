package app.tracing

/**
 * The trace used when no performance tracer is set or tracing is off: it records nothing, and its
 * children are itself.
 */
object NoopRenderTrace : ArchiveTransaction {
    override fun stop() {}

    override fun onError(e: Throwable) {}

    override fun startChild(operation: String): ArchiveTransaction = this

    override fun putMetric(metric: Int, key: String) {}
}
