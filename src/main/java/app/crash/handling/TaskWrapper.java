/*
 * Runnable with two modes chosen by the constructor. Kind 0 runs a wrapped Runnable. Kind 1 shuts
 * down a wrapped ExecutorService and waits up to two seconds for it to finish. It forces
 * shutdownNow if the executor has not stopped by then, or if the wait is interrupted.
 */
package app.crash.handling;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class TaskWrapper implements Runnable {
    public final int kind;
    public final Object target;

    public TaskWrapper(Runnable runnable) {
        this.kind = 0;
        this.target = runnable;
    }

    public TaskWrapper(ExecutorService executorService) {
        this.kind = 1;
        this.target = executorService;
    }

    @Override
    public final void run() {
        // The background priority keeps wrapped work from competing with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        switch (this.kind) {
            case 0:
                ((Runnable) this.target).run();
                break;
            default:
                ExecutorService executorService = (ExecutorService) this.target;
                try {
                    Log.isLoggable("FirebaseCrashlytics", Log.DEBUG);
                    executorService.shutdown();
                    // awaitTermination returns false when the two seconds pass with tasks still
                    // running, and that result triggers the forced stop below.
                    boolean terminated = executorService.awaitTermination(2L, TimeUnit.SECONDS);
                    if (!terminated) {
                        Log.isLoggable("FirebaseCrashlytics", Log.DEBUG);
                        executorService.shutdownNow();
                    }
                } catch (InterruptedException interrupted) {
                    Log.isLoggable("FirebaseCrashlytics", Log.DEBUG);
                    executorService.shutdownNow();
                }
        }

    }
}
