/*
 * Base class for measurement components that tracks one-time initialization and counts each
 * constructed component in the shared AppMeasurementContext.
 */
package app.measurement;

public abstract class AppComponent extends CaptureWorkerImpl {
    public boolean initialized;

    public AppComponent(AppMeasurementContext appMeasurementContext) {
        super(appMeasurementContext);
        ((AppMeasurementContext) this.context).componentCount++;
    }

    public abstract boolean doInitialize();

    public final void checkInitialized() {
        if (!this.initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public final void initialize() {
        if (!this.initialized) {
            // When doInitialize returns true, the component stays uninitialized and initialize may
            // be called again. Only a false result increments initCounter and sets initialized.
            if (!doInitialize()) {
                ((AppMeasurementContext) this.context).initCounter.incrementAndGet();
                this.initialized = true;
                return;
            }
            return;
        }
        throw new IllegalStateException("Can't initialize twice");
    }
}
