/*
 * Key/value pair whose prev and next links LinkedIterableMap rewires; the pair itself is fixed and
 * setValue always throws.
 */
package util.map;

import java.util.Map;

public final class MapNode implements Map.Entry {
    public final Object key;
    public final Object value;
    public MapNode next;
    public MapNode prev;

    public MapNode(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public Object setValue(Object obj) {
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public String toString() {
        // Prints as key=value, e.g. a=1.
        return key + "=" + value;
    }

    /**
     * Matches only another MapNode with equal key and equal value; the links are ignored.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MapNode)) {
            return false;
        }
        MapNode e = (MapNode) obj;

        return key.equals(e.key) && value.equals(e.value);
    }

    @Override
    public int hashCode() {
        // XOR of the key and value hashes, consistent with equals; e.g. key hash 6 and value hash
        // 3 give 5.
        return key.hashCode() ^ value.hashCode();
    }
}
