package com.quaranix.postit.feature.widget.favorites;

import android.content.Context;
import android.content.Intent;

import app.di.AppComponent;
import app.widget.favorites.BaseFavoritesWidgetProvider;
import injection.ComponentLookup;

/**
 * Injects the large favourites widget's fields from the application's component on its first
 * broadcast, before the base onReceive runs (written by hand in the form Hilt generates).
 */
public abstract class Hilt_LargeFavoritesWidgetProvider extends BaseFavoritesWidgetProvider {
    private volatile boolean injected = false;
    private final Object injectedLock = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!injected) {
            synchronized (injectedLock) {
                if (!injected) {
                    AppComponent component = (AppComponent) ComponentLookup.INSTANCE.generatedComponent(context);
                    setAnalytics(component.analyticsProvider.get());
                    setWidgetSettingsRepository(component.widgetSettingsRepositoryProvider.get());
                    setWidgetRefresher(component.createWidgetRefresher());
                    setSyncController(component.syncControllerProvider.get());
                    injected = true;
                }
            }
        }
        super.onReceive(context, intent);
    }
}
