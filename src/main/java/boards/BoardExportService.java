/*
 * Supplies a Hilt service component to an export service and injects its fields when the service
 * is created. generatedComponent builds one ServiceComponentManager lazily under componentLock.
 * onCreate fetches that component, fills the LucidExportService fields from the app component's
 * providers, then runs the base service's onCreate.
 */
package boards;

import app.export.BaseExportService;
import app.di.AppComponent;
import app.di.ServiceComponent;
import com.quaranix.postit.persistence.export.lucid.LucidExportService;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class BoardExportService extends BaseExportService implements GeneratedComponentManager<Object> {
    /**
     * Volatile so a thread that skips the lock still sees a fully built manager.
     */
    public volatile ServiceComponentManager hiltComponentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;


    @Override
    public final Object generatedComponent() {
        if (this.hiltComponentManager == null) {
            synchronized (this.componentLock) {
                // Checked again inside the lock so two racing threads create only one manager.
                if (this.hiltComponentManager == null) {
                    this.hiltComponentManager = new ServiceComponentManager(this);
                }
            }
        }
        return this.hiltComponentManager.generatedComponent();
    }


    @Override
    public final void onCreate() {
        // Fields are injected only on the first onCreate of this instance.
        if (!this.injected) {
            this.injected = true;
            GeneratedComponent comp = (GeneratedComponent) generatedComponent();
            // The cast fails with ClassCastException unless this instance is a LucidExportService.
            LucidExportService service = (LucidExportService)this;
            AppComponent appComp = ((ServiceComponent) comp).singletonComponent;
            service.lucidApi = appComp.lucidApiProvider.get();
            service.database = appComp.databaseProvider.get();
            service.lucidBoardExporter = appComp.lucidExportFlowsProvider.get();
            service.activityHelper = appComp.activeStateHolderProvider.get();
            service.analytics = appComp.analyticsProvider.get();
            service.accountsRepository = appComp.accountsRepositoryProvider.get();
            service.networking = appComp.networkClientProvider.get();
            service.syncController = appComp.syncControllerProvider.get();
        }
        // Runs after injection, so the base service's onCreate can use the injected fields.
        super.onCreate();
    }
}
