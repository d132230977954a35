/*
 * Holds mutable timing and count totals with no logic of its own.
 */
package app.measurement;

public final class Counters {
    public long endTime;
    public long maxDuration;
    public long minDuration;
    public long startTime;
    public long sum;
    public long totalDuration;
    public long count;
}
