package app.crash.handling;

import android.util.Log;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runnable with two modes: kind 0 runs a wrapped task, kind 1 shuts down an executor.
 */
public final class TaskWrapper implements Runnable {
    public final int kind;
    public final Object target;

    public TaskWrapper(Runnable runnable) {
        this.kind = 0;
        this.target = runnable;
    }

    public TaskWrapper(ExecutorService executorService) {
        this.kind = 1;
        TimeUnit timeUnit = TimeUnit.SECONDS;
        this.target = executorService;
    }

    @Override
    public final void run() {
        // Priority 10 is the Android background priority, so wrapped work never competes with the
        // UI thread.
        android.os.Process.setThreadPriority(10);
        switch (this.kind) {
            case 0:
                ((Runnable) this.target).run();
                break;
            default:
                ExecutorService executorService = (ExecutorService) this.target;
                try {
                    Log.isLoggable("FirebaseCrashlytics", 3);
                    executorService.shutdown();
                    // Waits at most 2 seconds for queued work before forcing a stop.
                    boolean toll = executorService.awaitTermination(2L, TimeUnit.SECONDS);
                    if (!toll) {
                        Log.isLoggable("FirebaseCrashlytics", 3);
                        executorService.shutdownNow();
                    }
                } catch (InterruptedException interrupted) {
                    Locale locale = Locale.US;
                    Log.isLoggable("FirebaseCrashlytics", 3);
                    // An interrupt skips the wait and stops the executor at once.
                    executorService.shutdownNow();
                }
        }

    }
}
