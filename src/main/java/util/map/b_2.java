package util.map;

import java.util.Iterator;

/**
 * Walks the chain from start to expectedEnd, head to tail (kind 0) or tail to head (kind 1),
 * and stays valid when entries are removed while it walks.
 */
public final class b_2 extends e_2 implements Iterator {
    public MapNode expectedEnd;
    public MapNode next;
    public final int kind;

    public b_2(MapNode start, MapNode expectedEnd, int kind) {
        this.expectedEnd = expectedEnd;
        this.next = start;
        this.kind = kind;
    }

    private MapNode forward(MapNode entry) {
        return kind == 0 ? entry.next : entry.prev;
    }

    private MapNode backward(MapNode entry) {
        return kind == 0 ? entry.prev : entry.next;
    }

    private MapNode nextNode() {
        if (next == expectedEnd || expectedEnd == null) {
            return null;
        }
        return forward(next);
    }

    @Override
    public final void a(MapNode entry) {
        if (expectedEnd == entry && entry == next) {
            next = null;
            expectedEnd = null;
        }
        if (expectedEnd == entry) {
            expectedEnd = backward(expectedEnd);
        }
        if (next == entry) {
            next = nextNode();
        }
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    @Override
    public Object next() {
        MapNode result = next;
        next = nextNode();
        return result;
    }
}
