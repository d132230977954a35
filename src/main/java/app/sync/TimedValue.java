package app.sync;

/**
 * A decoded image held by the image cache, with the bytes it occupies.
 */
public abstract class TimedValue {
    public abstract Object unwrap();

    public abstract long byteCount();

}
