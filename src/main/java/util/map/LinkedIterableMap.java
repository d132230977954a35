/*
 * Keeps entries as a doubly linked list of MapNode from head to tail, with size counted alongside.
 * Lookups scan from head unless a subclass overrides findEntry; removal notifies each registered
 * iterator, then unlinks the node. Iterators are weak keys, so unreachable ones drop out without
 * being unregistered.
 */
package util.map;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import util.map.b_2;
import util.map.e_2;

public class LinkedIterableMap implements Iterable {
    public MapNode head;
    public MapNode tail;
    public final WeakHashMap iteratorListeners = new WeakHashMap();
    public int size = 0;

    /**
     * Returns the first node whose key equals k, or null when the scan runs off the end.
     */
    public MapNode findEntry(Object k) {
        MapNode it = head;
        while (it != null) {
            if (it.key.equals(k))
                return it;
            it = it.next;
        }
        return it;
    }

    public Object removeEntry(Object key) {
        MapNode entry = findEntry(key);
        if (entry == null) {
            return null;
        } else {
            --size;
            // Listeners run before unlinking so they can still step to the removed node's prev.
            if (!iteratorListeners.isEmpty()) {
                for (e_2 iter : (Set<e_2>) iteratorListeners.keySet()) {
                    iter.a(entry);
                }
            }

            // Removing the head or tail moves that end pointer; removing the only node leaves both
            // null.
            if (entry.prev != null) {
                entry.prev.next = entry.next;
            } else {
                head = entry.next;
            }

            if (entry.next != null) {
                entry.next.prev = entry.prev;
            } else {
                tail = entry.prev;
            }

            // Clearing the links detaches the node so it no longer points into the list.
            entry.next = null;
            entry.prev = null;
            return entry.value;
        }
    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof LinkedIterableMap)) {
            return false;
        } else if (size != ((LinkedIterableMap) other).size) {
            return false;
        } else {
            Iterator thisIterator = this.iterator();
            Iterator otherIterator = ((LinkedIterableMap) other).iterator();

            // Pairs entries in order, so the same entries in a different order compare unequal.
            while (thisIterator.hasNext() && otherIterator.hasNext()) {
                Map.Entry thisNext = (Map.Entry) thisIterator.next();
                Object otherNext = otherIterator.next();
                if (thisNext == null && otherNext != null) {
                    return false;
                }

                if (thisNext != null && !thisNext.equals(otherNext)) {
                    return false;
                }
            }

            // Equal only if both iterators ran out together.
            return !thisIterator.hasNext() && !otherIterator.hasNext();
        }
    }

    public final int hashCode() {
        int h = 0;

        Map.Entry entry;
        // A plain sum of entry hashes, so order does not affect it.
        for (Iterator i = this.iterator(); i.hasNext(); h += entry.hashCode()) {
            entry = (Map.Entry) i.next();
        }

        return h;
    }

    public final Iterator iterator() {
        b_2 iterator = new b_2(head, tail, 0);
        // The value is unused; only the weak key matters.
        iteratorListeners.put(iterator, Boolean.FALSE);
        return iterator;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");

        for (Iterator iterator = this.iterator(); iterator.hasNext(); ) {
            sb.append(((Map.Entry) iterator.next()).toString());
            if (iterator.hasNext()) {
                sb.append(", ");
            }
        }

        sb.append("]");
        return sb.toString();
    }

}
