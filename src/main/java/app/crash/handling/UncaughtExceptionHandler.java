/*
 * Handles a thread's uncaught exception. It passes the settings, thread and throwable to the
 * dispatch wrapper when dataCollection.c() returns false. Afterwards it hands off to the previous
 * default handler, or exits the process with status 1 when there is none. A flag is set true for
 * the call and cleared after the handoff.
 */
package app.crash.handling;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import app.sync.j3_2;

public final class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    public final cp.k_2 settings;
    public final Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * True while uncaughtException is running; it is set as the first step and reset at the end of
     * the finally block, after the chained handler returns.
     */
    public final AtomicBoolean handlingException;
    public final j3_2 dispatchWrapper;
    public final yc.a_2 dataCollection;

    public UncaughtExceptionHandler(j3_2 dispatchWrapper, cp.k_2 settings, Thread.UncaughtExceptionHandler defaultHandler, yc.a_2 dataCollection) {
        this.dispatchWrapper = dispatchWrapper;
        this.settings = settings;
        this.defaultHandler = defaultHandler;
        this.handlingException = new AtomicBoolean(false);
        this.dataCollection = dataCollection;
    }

    @Override
    public final void uncaughtException(final Thread thread, final Throwable exception) {
        this.handlingException.set(true);
        try {
            // A null thread or a null throwable skips the dispatch but still falls through to the
            // finally block and its handoff.
            if (thread == null) {
                Log.isLoggable("FirebaseCrashlytics", 3);
            } else if (exception == null) {
                Log.isLoggable("FirebaseCrashlytics", 3);
            } else {
                if (this.dataCollection.c()) {
                    Log.isLoggable("FirebaseCrashlytics", 3);
                    Log.isLoggable("FirebaseCrashlytics", 3);
                } else {
                    dispatchWrapper.I(this.settings, thread, exception);
                }
            }
        } catch (Exception handlerError) {
            // The default handler below still runs.
        } finally {
            if (this.defaultHandler != null) {
                Log.isLoggable("FirebaseCrashlytics", 3);
                this.defaultHandler.uncaughtException(thread, exception);
            } else {
                Log.isLoggable("FirebaseCrashlytics", 3);
                System.exit(1);
            }

            this.handlingException.set(false);
        }

    }
}
