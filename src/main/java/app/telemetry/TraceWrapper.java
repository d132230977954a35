package app.telemetry;

import com.google.firebase.perf.metrics.Trace;

import app.tracing.ArchiveTransaction;

/**
 * Adapts a Firebase Performance trace to the ArchiveTransaction interface; each child gets its own
 * new Trace that shares the same tracer.
 */
public final class TraceWrapper implements ArchiveTransaction {
    public final Trace trace;
    public final PerformanceTracer tracer;

    public TraceWrapper(PerformanceTracer tracer, Trace trace) {
        this.tracer = tracer;
        this.trace = trace;
    }

    @Override
    public void stop() {
        this.trace.stop();
    }

    /**
     * Errors are ignored here, so a failing operation still needs stop() to end its trace.
     */
    @Override
    public void onError(Throwable e) {
    }

    @Override
    public ArchiveTransaction startChild(String operation) {
        // fails early when the tracer holds no performance instance
        this.tracer.performance.getClass();
        // The child trace is created and started here, so a later stop() records it.
        Trace child = this.tracer.performance.newTrace(operation);
        child.start();
        return new TraceWrapper(this.tracer, child);
    }

    @Override
    public void putMetric(int metric, String key) {
        // The interface takes the value first and the key second, while Trace.putMetric takes the
        // key first, so the arguments are swapped on purpose.
        this.trace.putMetric(key, metric);
    }
}
