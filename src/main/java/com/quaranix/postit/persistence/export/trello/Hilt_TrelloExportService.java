/*
 * Fills the eight fields of a TrelloExportService from the application's component on the first
 * onCreate, then runs the base onCreate.
 */
package com.quaranix.postit.persistence.export.trello;

import app.di.AppComponent;
import app.export.BaseExportService;
import app.trello.export2.ExportFlowCache;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Injects the Trello export service's fields from the application's component once, before the
 * base onCreate runs (written by hand in the form Hilt generates).
 */
public abstract class Hilt_TrelloExportService extends BaseExportService {
    private boolean injected = false;

    @Override
    public void onCreate() {
        // The flag is set before the fields, so a repeated onCreate on the same instance skips
        // injection.
        if (!injected) {
            injected = true;
            // The cast fails unless this object is a TrelloExportService.
            TrelloExportService service = (TrelloExportService) this;
            // The application context must be a GeneratedComponentManager whose component is an
            // AppComponent; otherwise the casts throw.
            AppComponent component = (AppComponent) ((GeneratedComponentManager<?>) getApplicationContext()).generatedComponent();
            service.database = component.databaseProvider.get();
            service.imageFileManager = component.imageStoreProvider.get();
            service.trelloBoardExporter = component.trelloExportFlowCacheProvider.get();
            service.activityHelper = component.activeStateHolderProvider.get();
            service.analytics = component.analyticsProvider.get();
            service.networking = component.networkClientProvider.get();
            service.applicationScope = component.applicationScopeProvider.get();
            service.trelloApi = component.trelloApiProvider.get();
        }
        // The fields are set before this call, so the base onCreate can already use them.
        super.onCreate();
    }
}
