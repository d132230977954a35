package com.quaranix.postit.feature.widget.favorites;

import android.os.Bundle;

import app.di.AppComponent;
import app.favorites.BaseActivity;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Injects the favourites widget's config screen from the application's component once, before the
 * base onCreate runs (written by hand in the form Hilt generates).
 */
public abstract class Hilt_FavoritesWidgetConfigActivity extends BaseActivity {
    private boolean injected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!injected) {
            injected = true;
            FavoritesWidgetConfigActivity activity = (FavoritesWidgetConfigActivity) this;
            AppComponent component = (AppComponent) ((GeneratedComponentManager<?>) getApplicationContext()).generatedComponent();
            activity.widgetSettingsRepository = component.widgetSettingsRepositoryProvider.get();
            activity.updater = component.createWidgetRefresher();
            activity.boardRepository = component.syncControllerProvider.get();
        }
        super.onCreate(savedInstanceState);
    }
}
