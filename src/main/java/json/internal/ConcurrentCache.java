package json.internal;

import java.util.concurrent.ConcurrentHashMap;

public final class ConcurrentCache {

    /**
     * The map is untyped, so callers cast keys and values. ConcurrentHashMap rejects null keys and
     * values.
     */
    public final ConcurrentHashMap cache;

    // variant 1 uses the map's default capacity, any other an initial capacity of 16
    public ConcurrentCache(int variant) {
        super();
        switch (variant) {
            case 1:
                this.cache = new ConcurrentHashMap();
                return;
            default:
                this.cache = new ConcurrentHashMap(16);
                return;
        }
    }
}
