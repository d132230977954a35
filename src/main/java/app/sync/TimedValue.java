package app.sync;

/**
 * A value paired with the timestamp at which it was recorded.
 */
public abstract class TimedValue {
    public abstract Object getValue();

    public abstract long getTimestamp();

}
