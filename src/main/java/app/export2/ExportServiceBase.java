package app.export2;

import app.content.Typefaces;
import app.di.AppComponent;
import app.di.ServiceComponent;
import app.analytics.SharingAnalytics;
import app.export.BaseExportService;
import app.network2.NetworkProvider;
import app.persistence.Database;

import bm.b_2;

import com.quaranix.postit.feature.miro.api.MiroApi;
import com.quaranix.postit.persistence.accounts.AccountsRepository;
import com.quaranix.postit.persistence.export.miro.MiroExportService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;

/**
 * Lazily builds the dependency component and injects fields into the export service once, before
 * the base onCreate runs.
 */
public abstract class ExportServiceBase extends BaseExportService implements b_2 {
    public volatile ServiceComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        // Double-checked locking; the volatile field lets the unlocked read see a fully built
        // manager, so only one is ever created.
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
        // The flag keeps repeated onCreate calls from injecting twice; it is not synchronized, so
        // this relies on onCreate running on one thread.
        if (!this.injected) {
            this.injected = true;
            ExportComponent exportComponent = (ExportComponent) generatedComponent();
            // The cast assumes this base class is only ever extended by MiroExportService; any
            // other subclass fails here with a ClassCastException.
            MiroExportService miroExportService = (MiroExportService) this;
            ServiceComponent serviceComponent = (ServiceComponent) exportComponent;
            AppComponent appComponent = serviceComponent.singletonComponent;
            miroExportService.miroApi = (MiroApi) appComponent.q0.get();
            miroExportService.database = (Database) appComponent.J.get();
            miroExportService.miroBoardExporter = (ArgsHolder) appComponent.T1.get();
            miroExportService.activityHelper = appComponent.d();
            miroExportService.analytics = (SharingAnalytics) appComponent.s.get();
            miroExportService.accountsRepository = (AccountsRepository) appComponent.k.get();
            miroExportService.networking = (NetworkProvider) appComponent.h.get();
            miroExportService.noteTypefaceRepository = (Typefaces) appComponent.U.get();
        }
        // Injection must finish before super.onCreate so the base class sees populated fields.
        super.onCreate();
    }
}
