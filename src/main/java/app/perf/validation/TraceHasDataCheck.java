package app.perf.validation;

import metrics.TraceData;

/**
 * Metric requirements:
 * The trace must be complete and either have at least one collected metric
 * or at least one attribute
 * or a sub-trace below it with at least one metric.
 */
public final class TraceHasDataCheck extends TraceValidator {

    public final TraceData trace;

    public TraceHasDataCheck(final TraceData trace) {
        this.trace = trace;
    }

    @Override
    public final boolean check() {
        boolean result;

        // Only the first sub-trace is checked for counters, so a trace whose counters sit only in
        // later sub-traces fails.
        if (trace.isComplete() && (trace.getCounterCount() > 0 || trace.getAttributeCount() > 0 || (trace.hasSubTraces() && trace.getFirstSubTrace().hasAnyCounters()))) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }
}
