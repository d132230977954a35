package app.sync;

/**
 * A cached image value with its size in bytes, which the cache weighs it by.
 */
public abstract class TimedValue {
    public abstract Object unwrap();

    public abstract long byteCount();

}
