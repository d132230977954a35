package app.telemetry

import com.google.firebase.perf.FirebasePerformance
import app.tracing.ArchiveTransaction
import app.tracing.NoopRenderTrace

class PerformanceTracer {

    @JvmField
    val performance = FirebasePerformance.getInstance()

    /**
     * When onlyIfConfig is false, the shared no-op trace is returned and nothing is sent to
     * Firebase.
     */
    fun newTrace(prefix: String, name: String, onlyIfConfig: Boolean): ArchiveTransaction {
        if (onlyIfConfig) {
            return TraceWrapper(
                this,
                performance.newTrace("$prefix.$name").apply { start() },
            )
        }

        return NoopRenderTrace
    }

    companion object {
        /** The tracer that the app's traces come from; null until the application sets it. */
        @Volatile
        @JvmStatic
        var implementation: PerformanceTracer? = null
    }
}
