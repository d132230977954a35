/*
 * Base for the export service that lazily builds a Hilt service component. On the first onCreate
 * it fills the MiroExportService's dependency fields from the app-wide singleton component, before
 * the base service's own onCreate runs. Injection happens once per instance, guarded by the
 * injected flag, and only works when the concrete subclass is a MiroExportService.
 */
package app.export2;

import app.content.Typefaces;
import app.di.AppComponent;
import app.di.ServiceComponent;
import app.analytics.SharingAnalytics;
import app.export.BaseExportService;
import app.network2.NetworkProvider;
import app.persistence.Database;

import app.sync.SyncController;

import com.quaranix.postit.feature.miro.api.MiroApi;
import com.quaranix.postit.persistence.accounts.AccountsRepository;
import com.quaranix.postit.persistence.export.miro.MiroExportService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class ExportServiceBase extends BaseExportService implements GeneratedComponentManager<Object> {
    /**
     * Volatile, so a manager built on one thread is seen fully constructed by other threads in the
     * unlocked check below.
     */
    public volatile ServiceComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the unlocked check skips the lock once a manager exists, and the
        // second check under componentLock stops two threads from each building one.
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new ServiceComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    @Override
    public final void onCreate() {
        // Stops a second injection if onCreate runs again on the same instance.
        if (!this.injected) {
            this.injected = true;
            ExportComponent exportComponent = (ExportComponent) generatedComponent();
            // Only a MiroExportService subclass works here; any other type fails this cast with
            // ClassCastException.
            MiroExportService miroExportService = (MiroExportService) this;
            ServiceComponent serviceComponent = (ServiceComponent) exportComponent;
            AppComponent appComponent = serviceComponent.singletonComponent;
            // Each provider is asked once per injection; whether it hands back a shared instance
            // depends on its binding.
            miroExportService.miroApi = appComponent.miroApiProvider.get();
            miroExportService.database = appComponent.databaseProvider.get();
            miroExportService.miroBoardExporter = appComponent.miroExportFlowsProvider.get();
            miroExportService.activityHelper = appComponent.activeStateHolderProvider.get();
            miroExportService.analytics = appComponent.analyticsProvider.get();
            miroExportService.accountsRepository = appComponent.accountsRepositoryProvider.get();
            miroExportService.syncController = appComponent.syncControllerProvider.get();
            miroExportService.networking = appComponent.networkClientProvider.get();
            miroExportService.noteTypefaceRepository = appComponent.typefacesProvider.get();
        }
        // The dependency fields are filled before super.onCreate, so they're already set when the
        // base class's onCreate starts.
        super.onCreate();
    }
}
