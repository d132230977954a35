/*
 * Copies frame counts onto a trace as three metrics: total, slow and frozen. Each is written only
 * when above zero, so a count of 0 or less leaves that metric unset; for example, 120 total, 0
 * slow and 3 frozen write only the total and frozen metrics.
 */
package app.support2;

import com.google.firebase.perf.metrics.Trace;

import app.facebook.utils.Logger2;
import app.parcel.FrameCounts;

public abstract class TraceMetrics {
    public static final Logger2 LOGGER = Logger2.getInstance();

    public static void recordMetrics(Trace trace, FrameCounts frameCounts) {
        int total = frameCounts.totalFrames;
        int frozenFrames = frameCounts.frozenFrames;
        int slowFrames = frameCounts.slowFrames;
        if (total > 0) {
            trace.putMetric("_fr_tot", total);
        }
        if (slowFrames > 0) {
            trace.putMetric("_fr_slo", slowFrames);
        }
        if (frozenFrames > 0) {
            trace.putMetric("_fr_fzn", frozenFrames);
        }
        String traceName = trace.r;
        LOGGER.isEnabled();
    }
}
