/*
 * Creates named threads in one of two modes chosen by the constructor. Kind 0 wraps each task in a
 * TaskWrapper, builds the thread with the JDK default factory and numbers it from a
 * caller-supplied AtomicLong. Kind 1 makes a plain thread numbered from its own AtomicInteger,
 * which starts at 0.
 */
package app.crash.handling;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;
    /**
     * Holds an AtomicLong for kind 0 and an AtomicInteger for kind 1; newThread casts by kind, so
     * the counter type and kind must stay paired.
     */
    public final Number counter;

    public NamedThreadFactory(AtomicLong counter) {
        this.kind = 0;
        this.counter = counter;
    }

    public NamedThreadFactory() {
        this.kind = 1;
        this.counter = new AtomicInteger(0);
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        long count;
        switch (this.kind) {
            case 0:
                ThreadFactory factory = Executors.defaultThreadFactory();
                TaskWrapper taskWrapper = new TaskWrapper(runnable);
                Thread result = factory.newThread(taskWrapper);
                count = ((AtomicLong) this.counter).getAndIncrement();
                result.setName("awaitEvenIfOnMainThread task continuation executor" + count);
                return result;
            default:
                Thread thread = new Thread(runnable);
                // getAndIncrement returns the value from before the increment, so the first thread
                // is named arch_disk_io_0, the next arch_disk_io_1.
                count = ((AtomicInteger) this.counter).getAndIncrement();
                thread.setName("arch_disk_io_" + count);
                return thread;
        }
    }
}
