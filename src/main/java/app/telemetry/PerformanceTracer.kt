package app.telemetry

import com.google.firebase.perf.FirebasePerformance
import app.tracing.ArchiveTransaction
import app.tracing.NoopRenderTrace

class PerformanceTracer {

    private val config = FirebasePerformance.getInstance()

    /**
     * When onlyIfConfig is false, the shared no-op trace is returned and nothing is sent to
     * Firebase.
     */
    fun newTrace(prefix: String, name: String, onlyIfConfig: Boolean): ArchiveTransaction {
        if (onlyIfConfig) {
            return FirebaseRenderTrace(
                this,
                trace = config.newTrace("$prefix.$name"),
            )
        }

        return NoopRenderTrace
    }
}
