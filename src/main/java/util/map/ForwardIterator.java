/*
 * Walks a LinkedIterableMap from head along next links and stays valid when its current node is
 * removed.
 */
package util.map;

import java.util.Iterator;

import util.map.e_2;

public final class ForwardIterator extends e_2 implements Iterator {
    public final LinkedIterableMap owner;
    public MapNode current;
    public boolean beforeStart;

    public ForwardIterator(LinkedIterableMap mind) {
        this.owner = mind;
        beforeStart = true;
    }

    /**
     * When removeEntry notifies it, the node is still linked, so prev is valid: in A, B, C with
     * current B, current becomes A and next yields C. Removing the head resets to before-start.
     */
    @Override
    public final void a(MapNode entry) {
        if (entry == current) {
            current = current.prev;
            beforeStart = current == null;
        }
    }

    @Override
    public boolean hasNext() {
        if (beforeStart) {
            return owner.head != null;
        }
        return current != null && current.next != null;
    }

    @Override
    public Object next() {
        if (beforeStart) {
            beforeStart = false;
            current = owner.head;
        } else {
            current = current != null ? current.next : null;
        }
        return current;
    }
}
