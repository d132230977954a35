package app.telemetry

import app.tracing.NoopRenderTrace
import com.google.firebase.perf.FirebasePerformance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PerformanceTracerTest {
    @Test
    fun traceIsTimedUnderPrefixedNameWithItsMetrics() {
        val stopped = FirebasePerformance.getInstance().stoppedTraces
        stopped.clear()
        val trace = PerformanceTracer().newTrace("PostIt", "appStartup", true)
        trace.putMetric(3, "boards")
        trace.stop()

        // the application may stop traces of its own start meanwhile
        val recorded = stopped.single { it.name == "PostIt.appStartup" }
        assertEquals("PostIt.appStartup", recorded.name)
        assertEquals(3L, recorded.metrics["boards"])
        assertSame(NoopRenderTrace, PerformanceTracer().newTrace("PostIt", "appStartup", false))
    }
}
