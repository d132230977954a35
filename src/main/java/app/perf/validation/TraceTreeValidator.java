/*
 * Validates a tree of metric traces. check() first runs validateTrace over the whole tree for
 * names, durations, completion, frame counters and attributes, then runs validateCounters for
 * counter names and values, unless neither the root nor any direct child reports a positive count.
 * Both walks recurse with a depth level that starts at 0, and the first failure logs a warning and
 * stops with false.
 */
package app.perf.validation;

import java.util.Map;
import java.util.Objects;

import app.facebook.utils.Logger2;
import metrics.MetricTree;

public final class TraceTreeValidator extends TraceValidator {

    public static final Logger2 LOGGER = Logger2.getInstance();
    public final MetricTree trace;

    public TraceTreeValidator(final MetricTree trace) {
        this.trace = trace;
    }

    /**
     * Depth is counted from the root at 0: a child is checked at level 1 and a grandchild at level
     * 2, which is rejected.
     */
    public static boolean validateTrace(MetricTree metric, final int level) {
        if (metric == null) {
            LOGGER.warn();
            return false;
        }

        // only one level of sub-traces is permitted
        if (level > 1) {
            LOGGER.warn();
            return false;
        }

        String metricName = metric.getName();
        // Length is measured after trimming, so a 100-character name with surrounding spaces still
        // passes; null, blank or longer names fail.
        if (metricName == null || metricName.trim().isEmpty() || metricName.trim().length() > 100) {
            LOGGER.warn();
            return false;
        }

        if (metric.getDuration() <= 0) {
            // Metric duration must be positive
            LOGGER.warn();
            return false;
        }

        if (!metric.isComplete()) {
            LOGGER.warn();
            return false;
        }

        // This prefix test uses the untrimmed name. Such traces need a positive _fr_tot counter; a
        // missing entry or a value of 0 fails.
        if (metric.getName().startsWith("_st_")) {
            Long totalFrames = metric.getCounters().get("_fr_tot");
            if (totalFrames == null || totalFrames.compareTo(0L) <= 0) {
                LOGGER.warn();
                return false;
            }
        }

        for (MetricTree child : metric.getChildren()) {
            if (!validateTrace(child, level + 1)) {
                return false;
            }
        }

        // Any IllegalArgumentException thrown by validateAttribute for an attribute key or value
        // fails the whole trace.
        for (Map.Entry<String, String> entry : metric.getAttributes().entrySet()) {
            try {
                validateAttribute(entry.getKey(), entry.getValue());
            } catch (IllegalArgumentException e) {
                e.getLocalizedMessage();
                LOGGER.warn();
                return false;
            }
        }

        return true;
    }

    public static boolean validateCounters(MetricTree metric, final int level) {

        if (metric != null) {

            // only one level of sub-traces is permitted
            if (level > 1) {
                LOGGER.warn();
                return false;
            }

            // Each key must be non-null with a trimmed length of 1 to 100 and a non-null value; a
            // null or badly sized key falls through to the shared warn and false below.
            for (Map.Entry<String, Long> entry : metric.getCounters().entrySet()) {

                if (entry.getKey() != null) {

                    String counterName = entry.getKey().trim();

                    if (counterName.isEmpty() || counterName.length() > 100) {
                        LOGGER.warn();
                    } else {
                        if (entry.getValue() == null) {
                            Objects.toString(entry.getValue());
                            LOGGER.warn();
                            return false;
                        }
                        continue;
                    }
                }

                entry.getKey();
                LOGGER.warn();
                return false;
            }

            for (MetricTree child : metric.getChildren()) {
                if (!validateCounters(child, level + 1)) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public final boolean check() {

        if (!validateTrace(trace, 0)) {
            trace.getName();
            LOGGER.warn();
            return false;
        }

        // Counter validation is skipped, and the trace passes, only when the root and every direct
        // child report a count of 0 or less.
        if (trace.getCount() <= 0) {
            boolean hasInner = false;
            for (MetricTree child : trace.getChildren()) {
                if (child.getCount() > 0) {
                    hasInner = true;
                    break;
                }
            }

            if (!hasInner) {
                // No counters anywhere, so there is nothing left to validate
                return true;
            }
        }

        if (!validateCounters(trace, 0)) {
            LOGGER.warn();
            return false;
        }

        return true;
    }
}
