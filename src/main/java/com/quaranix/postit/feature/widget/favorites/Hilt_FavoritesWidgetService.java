package com.quaranix.postit.feature.widget.favorites;

import android.widget.RemoteViewsService;

import app.di.AppComponent;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Injects the favourites widget's list service from the application's component once, before the
 * base onCreate runs (written by hand in the form Hilt generates).
 */
public abstract class Hilt_FavoritesWidgetService extends RemoteViewsService {
    private boolean injected = false;

    @Override
    public void onCreate() {
        if (!injected) {
            injected = true;
            FavoritesWidgetService service = (FavoritesWidgetService) this;
            AppComponent component = (AppComponent) ((GeneratedComponentManager<?>) getApplicationContext()).generatedComponent();
            service.repository = component.syncControllerProvider.get();
            service.cacheRepository = component.imageRepositoryProvider.get();
            service.appIntents = component.appIntentsProvider.get();
        }
        super.onCreate();
    }
}
