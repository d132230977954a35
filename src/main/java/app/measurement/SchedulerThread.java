/*
 * Worker thread for a TaskScheduler. It waits for the scheduler's start signal, then runs
 * SchedulerTask items from its queue until the queue stays empty, and then deregisters itself.
 * Shutdown runs under the scheduler's threadLock and is guarded by the finished flag, so it takes
 * effect only once even though run calls it on both the idle path and in finally.
 */
package app.measurement;

import android.os.Process;

import app.parcel3.NullChecks;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;

public final class SchedulerThread extends Thread {
    public final TaskScheduler owner;
    public boolean finished = false;
    public final Object lock;
    public final BlockingQueue queue;

    public SchedulerThread(TaskScheduler owner, String name, BlockingQueue queue) {
        this.owner = owner;
        NullChecks.checkNotNull(queue);
        this.lock = new Object();
        this.queue = queue;
        this.setName(name);
    }

    public final void shutdown() {
        TaskScheduler scheduler = this.owner;
        synchronized (scheduler.threadLock) {
            if (!this.finished) {
                // Releasing startSignal lets another thread waiting in run proceed, and notifyAll
                // wakes threads waiting on threadLock.
                scheduler.startSignal.release();
                scheduler.threadLock.notifyAll();
                // Only the scheduler field that refers to this thread is cleared. A thread
                // matching neither field is logged and still marked finished.
                if (this == scheduler.worker) {
                    scheduler.worker = null;
                } else if (this == scheduler.network) {
                    scheduler.network = null;
                } else {
                    AppLogger logger = ((AppMeasurementContext) scheduler.context).logger;
                    AppMeasurementContext.checkLogger(logger);
                    logger.warning.log("Current scheduler thread is neither worker nor network");
                }
                this.finished = true;
            }
        }
    }

    @Override
    public final void run() {
        boolean acquired = false;
        // An interrupt while waiting for the start signal is logged and the wait is retried, so
        // the thread never runs tasks without first acquiring the signal.
        while (!acquired) {
            try {
                this.owner.startSignal.acquire();
                acquired = true;
            } catch (InterruptedException e) {
                AppLogger logger = ((AppMeasurementContext) this.owner.context).logger;
                AppMeasurementContext.checkLogger(logger);
                logger.error.log(String.valueOf(getName()).concat(" was interrupted"), e);
            }
        }
        try {
            int threadPriority = Process.getThreadPriority(Process.myTid());
            while (true) {
                Queue queue2 = this.queue;
                SchedulerTask schedulerTask = (SchedulerTask) queue2.poll();
                if (schedulerTask != null) {
                    // Tasks with background set run at the thread's starting priority; all others
                    // run at priority 10.
                    Process.setThreadPriority(true != schedulerTask.background ? 10 : threadPriority);
                    schedulerTask.run();
                } else {
                    Object obj = this.lock;
                    synchronized (obj) {
                        // Peeking under the lock avoids waiting when a task arrived after the
                        // poll. Otherwise the wait ends after 30000 ms or when lock is notified.
                        if (queue2.peek() == null) {
                            this.owner.getClass();
                            try {
                                obj.wait(30000L);
                            } catch (InterruptedException e) {
                                AppLogger logger = ((AppMeasurementContext) this.owner.context).logger;
                                AppMeasurementContext.checkLogger(logger);
                                logger.error.log(String.valueOf(getName()).concat(" was interrupted"), e);
                            }
                        }
                    }
                    // Stop while holding the scheduler lock so no task is queued in between.
                    synchronized (this.owner.threadLock) {
                        if (this.queue.peek() == null) {
                            shutdown();
                            return;
                        }
                    }
                }
            }
        } finally {
            // The finally block also covers exceptions thrown by a task, so the thread is
            // deregistered even if run ends abnormally.
            shutdown();
        }
    }
}
