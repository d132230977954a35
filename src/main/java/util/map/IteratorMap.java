/*
 * Adds a HashMap index so findEntry avoids the list scan.
 */
package util.map;

import java.util.HashMap;

public final class IteratorMap extends LinkedIterableMap {
    public final HashMap index = new HashMap();

    @Override
    public final MapNode findEntry(Object k) {
        return (MapNode) index.get(k);
    }

    @Override
    public final Object removeEntry(Object key) {
        // Super goes first because its findEntry call still needs the index entry.
        Object v = super.removeEntry(key);
        index.remove(key);
        return v;
    }
}
