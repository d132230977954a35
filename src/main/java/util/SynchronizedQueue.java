/*
 * Wraps poll and offer from SimpleQueue so each call runs while holding the lock object's monitor;
 * the constructor passes 12 to SimpleQueue.
 */
package util;

public final class SynchronizedQueue extends SimpleQueue {
    public final Object lock;

    public SynchronizedQueue() {
        super(12);
        this.lock = new Object();
    }

    @Override  // util.SimpleQueue
    public final Object poll() {
        Object lock = this.lock;
        synchronized(lock) {
            return super.poll();
        }
    }

    @Override  // util.SimpleQueue
    public final boolean offer(Object obj) {
        Object lock = this.lock;
        synchronized(lock) {
            return super.offer(obj);
        }
    }
}
