/*
 * Installs a newly connected service on a ScreenTracker under the ConnectionState lock. Both modes
 * clear the pending flag and, when the tracker is not connecting, assign the service and call
 * onServiceBound and then onServiceReady. The modes differ in log text, and any mode other than 0
 * also shuts down the tracker's executor afterwards.
 */
package app.measurement;

import java.util.concurrent.ExecutorService;

public final class ServiceConnectionTask implements Runnable {

    public final int mode;
    public final AnimatorEndListener service;
    public final ConnectionState connection;

    public ServiceConnectionTask(ConnectionState connection, AnimatorEndListener service, int mode) {
        this.mode = mode;
        this.service = service;
        this.connection = connection;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ConnectionState this_connection = this.connection;
                synchronized (this_connection) {
                    this_connection.pending = false;
                    ScreenTracker tracker = this_connection.tracker;
                    // If the tracker reports it is still connecting, the service passed in is not
                    // installed, but pending is cleared anyway.
                    if (!tracker.isConnecting()) {
                        AppLogger logger = ((AppMeasurementContext) tracker.context).logger;
                        AppMeasurementContext.checkLogger(logger);
                        logger.info.log("Connected to service");
                        AnimatorEndListener new_service = this.service;
                        // prepare runs before the assignment, and the two callbacks follow in a
                        // fixed order: bound first, then ready.
                        tracker.prepare();
                        tracker.service = new_service;
                        tracker.onServiceBound();
                        tracker.onServiceReady();
                    }
                }
                break;
            }
            default: {
                ConnectionState this_connection2 = this.connection;
                synchronized (this_connection2) {
                    this_connection2.pending = false;
                    ScreenTracker tracker = this_connection2.tracker;
                    if (!tracker.isConnecting()) {
                        AppLogger logger = ((AppMeasurementContext) tracker.context).logger;
                        AppMeasurementContext.checkLogger(logger);
                        logger.debug.log("Connected to remote service");
                        AnimatorEndListener new_service2 = this.service;
                        tracker.prepare();
                        tracker.service = new_service2;
                        tracker.onServiceBound();
                        tracker.onServiceReady();
                    }
                }
                // The executor is shut down outside the connection lock. shutdownNow attempts to
                // stop running work, and the field is nulled so a later run skips this step.
                ScreenTracker tracker = this.connection.tracker;
                ExecutorService executor = tracker.executor;
                if (executor != null) {
                    executor.shutdownNow();
                    tracker.executor = null;
                }
                break;
            }
        }
    }
}
