/*
 * Immutable holder of two long values and a TimeUnit, stored as given without any checks.
 */
package app.support2;

import java.util.concurrent.TimeUnit;

public final class TimeWindow {
    public final long amount;
    public final long limit;
    public final TimeUnit unit;

    public TimeWindow(long amount, long limit, TimeUnit unit) {
        this.amount = amount;
        this.limit = limit;
        this.unit = unit;
    }
}
