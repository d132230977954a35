package util.map;

/**
 * An iterator that LinkedIterableMap tells about an entry before unlinking it.
 */
public abstract class e_2 {
    public abstract void a(MapNode entry);
}
