/*
 * Runs one of two jobs for a ConsentManager, chosen by taskType. Type 0 stores the timeout value
 * in the preference store's state and logs it. Any other type resets local analytics data: it
 * clears session timing, app info, stored identifiers and session bounds, and writes the timeout
 * as the session timeout. It then hands a freshly built config to the screen tracker for a remote
 * reset and records the resulting data-collection flag on the manager. Both jobs reach their
 * collaborators through the owner's AppMeasurementContext.
 */
package app.measurement;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class AnalyticsTask implements Runnable {

    public final int taskType;
    public final ConsentManager owner;
    public final long timeout;

    /**
     * Both taskType branches store the same fields. If owner is null, requireNonNull throws
     * NullPointerException and the task is never built.
     */
    public AnalyticsTask(ConsentManager owner, long timeout, int taskType) {
        this.taskType = taskType;
        switch (taskType) {
            case 1: {
                this.timeout = timeout;
                Objects.requireNonNull(owner);
                this.owner = owner;
                return;
            }
            default: {
                this.timeout = timeout;
                Objects.requireNonNull(owner);
                this.owner = owner;
                return;
            }
        }
    }

    @Override
    public final void run() {
        boolean isEnabled;
        AnalyticsTask task = this;
        switch (task.taskType) {
            case 0: {
                AppMeasurementContext context = (AppMeasurementContext) task.owner.context;
                PreferenceStore preferences = context.preferences;
                AppMeasurementContext.checkPreferences(preferences);
                preferences.state.set(task.timeout);
                AppLogger logger = context.logger;
                AppMeasurementContext.checkLogger(logger);
                logger.debug.log("Session timeout duration set", task.timeout);
                break;
            }
            default: {
                ConsentManager manager = task.owner;
                // prepare and checkInitialized run before any state is touched, so if either
                // throws, all analytics data is left unchanged.
                manager.prepare();
                manager.checkInitialized();
                AppMeasurementContext context2 = (AppMeasurementContext) manager.context;
                AppLogger logger = context2.logger;
                AppMeasurementContext.checkLogger(logger);
                logger.debug.log("Resetting analytics data (FE)");
                SessionTracker sessionTracker = context2.tracker;
                AppMeasurementContext.checkTracker(sessionTracker);
                sessionTracker.prepare();
                SessionClock clock = sessionTracker.clock;
                clock.counter.clear();
                ((AppMeasurementContext) clock.owner.context).clock.getClass();
                // Start and end are set from one elapsedRealtime reading, so the cleared session
                // has zero length.
                clock.endTime = clock.startTime = SystemClock.elapsedRealtime();
                context2.getAppInfo().reset();
                // isEnabled holds the negation of context2.isEnabled(). The same value goes to
                // updateDataCollection and later to manager.dataCollectionEnabled.
                isEnabled = !context2.isEnabled();
                PreferenceStore preferenceStore = context2.preferences;
                AppMeasurementContext.checkPreferences(preferenceStore);
                preferenceStore.sessionTimeout.set(task.timeout);
                AppMeasurementContext context3 = (AppMeasurementContext) preferenceStore.context;
                PreferenceStore currentPreferences = context3.preferences;
                AppMeasurementContext.checkPreferences(currentPreferences);
                // The stored instance id is cleared only when its current value is non-empty.
                if (!TextUtils.isEmpty(currentPreferences.appInstanceId.get())) {
                    preferenceStore.appInstanceId.set(null);
                }
                preferenceStore.sessionStart.set(0L);
                preferenceStore.sessionEnd.set(0L);
                if (!context3.settings.isEnabled()) {
                    preferenceStore.updateDataCollection(isEnabled);
                }
                preferenceStore.consentFlag.set(null);
                preferenceStore.lastUpload.set(0L);
                preferenceStore.lastClient.store(null);
                ScreenTracker screenTracker = context2.getScreenTracker();
                screenTracker.prepare();
                screenTracker.checkInitialized();
                // The config is built before clearCache and the client flush, so the posted
                // ResetAnalyticsTask carries a snapshot taken before the cache is cleared.
                ConfigEntry createConfig = screenTracker.createConfig(false);
                screenTracker.clearCache();
                ((AppMeasurementContext) screenTracker.context).getMeasurementClient().flush();
                screenTracker.postTask(new ResetAnalyticsTask(screenTracker, createConfig, 0));
                AppMeasurementContext.checkTracker(sessionTracker);
                // The session tracker's store is committed only after the reset task has been
                // posted.
                sessionTracker.store.commit();
                manager.dataCollectionEnabled = isEnabled;
                context2.getScreenTracker().requestValue(new AtomicReference<>());
                break;
            }
        }
    }
}
