package boards;

import app.export.BaseExportService;
import app.di.AppComponent;
import com.quaranix.postit.persistence.export.lucid.LucidExportService;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class BoardExportService extends BaseExportService implements GeneratedComponentManager<Object> {
    public volatile AppComponent hiltComponentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;


    @Override
    public final Object generatedComponent() {
        // The volatile field and the second check under the lock make sure the component is
        // looked up once, even when threads race here.
        if (this.hiltComponentManager == null) {
            synchronized (this.componentLock) {
                if (this.hiltComponentManager == null) {
                    this.hiltComponentManager = (AppComponent) ((GeneratedComponentManager<?>) getApplicationContext()).generatedComponent();
                }
            }
        }
        return this.hiltComponentManager;
    }


    @Override
    public final void onCreate() {
        // The injected flag makes sure field injection runs once. All fields are assigned before
        // super.onCreate() runs.
        if (!this.injected) {
            this.injected = true;
            // This cast assumes the instance is a LucidExportService; any other subclass throws
            // ClassCastException.
            LucidExportService service = (LucidExportService)this;
            AppComponent appComp = (AppComponent) generatedComponent();
            service.lucidApi = appComp.lucidApiProvider.get();
            service.database = appComp.databaseProvider.get();
            service.lucidBoardExporter = appComp.lucidExportFlowsProvider.get();
            service.activityHelper = appComp.activeStateHolderProvider.get();
            service.analytics = appComp.analyticsProvider.get();
            service.accountsRepository = appComp.accountsRepositoryProvider.get();
            service.networking = appComp.networkClientProvider.get();
            service.syncController = appComp.syncControllerProvider.get();
        }
        super.onCreate();
    }
}
