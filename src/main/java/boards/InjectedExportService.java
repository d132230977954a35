package boards;

import app.export.BaseExportService;
import app.di.AppComponent;
import app.di.ServiceComponent;
import app.analytics.SharingAnalytics;
import app.content.Typefaces;
import app.content.UuidFileResolver;
import app.lucid.LucidAuthSource;
import app.network2.NetworkProvider;
import app.persistence.Database;
import app.sync.DispatchWrapper;
import bm.b_2;
import com.quaranix.postit.persistence.accounts.AccountsRepository;
import com.quaranix.postit.persistence.export.lucid.LucidExportService;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import rl.d0_2;

public abstract class InjectedExportService extends BaseExportService implements b_2 {
    public volatile ServiceComponentManager hiltComponentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;


    @Override
    public final Object generatedComponent() {
        // The volatile field and the second check under the lock make sure only one
        // ServiceComponentManager is ever created, even when threads race here.
        if (this.hiltComponentManager == null) {
            synchronized (this.componentLock) {
                if (this.hiltComponentManager == null) {
                    this.hiltComponentManager = new ServiceComponentManager(this);
                }
            }
        }
        return this.hiltComponentManager.generatedComponent();
    }


    @Override
    public final void onCreate() {
        // The injected flag makes sure field injection runs once. All fields are assigned before
        // super.onCreate() runs.
        if (!this.injected) {
            this.injected = true;
            GeneratedComponent comp = (GeneratedComponent) generatedComponent();
            // This cast assumes the instance is a LucidExportService; any other subclass throws
            // ClassCastException.
            LucidExportService service = (LucidExportService)this;
            AppComponent appComp = ((ServiceComponent) comp).singletonComponent;
            service.lucidAuthSource = (LucidAuthSource)appComp.lucidAuthSourceProvider.get();
            service.database = (Database)appComp.databaseProvider.get();
            service.archiveContext = (ArchiveContext)appComp.archiveContextProvider.get();
            service.appServices = appComp.getAppServices();
            service.sharingAnalytics = (SharingAnalytics)appComp.sharingAnalyticsProvider.get();
            service.accountsRepository = (AccountsRepository)appComp.accountsProvider.get();
            service.networkProvider = (NetworkProvider)appComp.notificationManager.get();
            service.uuidFileResolver = (UuidFileResolver)appComp.uuidFileResolverProvider.get();
            // DispatchWrapper is built here from the Moshi-provided value rather than taken from a
            // provider.
            service.dispatchWrapper = new DispatchWrapper((d0_2)appComp.moshiProvider.get());
            service.typefaces = (Typefaces)appComp.typefacesProvider.get();
        }
        super.onCreate();
    }
}
