/*
 * Pushes consent state from a ScreenTracker to its bound service, chosen by taskType. Type 0
 * refreshes the tracker, type 1 sends consent defaults, and any other value asks the service to
 * reset data on consent. Each remote call uses a config built by createConfig(false) at run time.
 */
package app.measurement;

import android.os.RemoteException;

public final class ConsentSendTask implements Runnable {

    public final int taskType;
    public final ScreenTracker owner;

    public ConsentSendTask(ScreenTracker owner, int taskType) {
        this.taskType = taskType;
        this.owner = owner;
    }

    @Override
    public final void run() {
        ConsentSendTask task = this;
        int taskType = task.taskType;
        switch (taskType) {
            case 0: {
                task.owner.refresh();
                break;
            }
            case 1: {
                ScreenTracker tracker = task.owner;
                AppMeasurementContext context = (AppMeasurementContext) tracker.context;
                AnimatorEndListener service = tracker.service;
                // With no service bound, the settings are dropped with a warning; this task does
                // not retry.
                if (service == null) {
                    AppLogger logger = context.logger;
                    AppMeasurementContext.checkLogger(logger);
                    logger.warning.log("Failed to send Dma consent settings to service");
                } else {
                    try {
                        service.setConsentDefaults(tracker.createConfig(false));
                        // onServiceBound runs only after the remote call returns. A
                        // RemoteException skips it and is only logged.
                        tracker.onServiceBound();
                    } catch (RemoteException e) {
                        AppLogger logger = context.logger;
                        AppMeasurementContext.checkLogger(logger);
                        logger.warning.log("Failed to send Dma consent settings to the service", e);
                    }
                }
                break;
            }
            default: {
                ScreenTracker tracker2 = task.owner;
                AppMeasurementContext context2 = (AppMeasurementContext) tracker2.context;
                AnimatorEndListener service2 = tracker2.service;
                // Same null check and logging as type 1, but for the storage consent call.
                if (service2 == null) {
                    AppLogger logger2 = context2.logger;
                    AppMeasurementContext.checkLogger(logger2);
                    logger2.warning.log("Failed to send storage consent settings to service");
                } else {
                    try {
                        // resetDataOnConsent takes the same config form as setConsentDefaults.
                        // Here too, onServiceBound follows only a successful call.
                        service2.resetDataOnConsent(tracker2.createConfig(false));
                        tracker2.onServiceBound();
                    } catch (RemoteException e2) {
                        AppLogger logger2 = context2.logger;
                        AppMeasurementContext.checkLogger(logger2);
                        logger2.warning.log("Failed to send storage consent settings to the service", e2);
                    }
                }
                break;
            }
        }
    }
}
