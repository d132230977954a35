package com.quaranix.postit.feature.widget.note;

import android.content.Context;
import android.content.Intent;

import app.di.AppComponent;
import com.quaranix.postit.feature.widget.common.BaseWidgetReceiver;
import injection.ComponentLookup;

/**
 * Injects the single-note widget's fields from the application's component on its first
 * broadcast, before the base onReceive runs (written by hand in the form Hilt generates).
 */
public abstract class Hilt_NoteWidgetProvider extends BaseWidgetReceiver {
    private volatile boolean injected = false;
    private final Object injectedLock = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!injected) {
            synchronized (injectedLock) {
                if (!injected) {
                    NoteWidgetProvider provider = (NoteWidgetProvider) this;
                    AppComponent component = (AppComponent) ComponentLookup.INSTANCE.generatedComponent(context);
                    provider.widgetSettingsRepository = component.widgetSettingsRepositoryProvider.get();
                    provider.analytics = component.analyticsProvider.get();
                    provider.noteWidgetUpdater = component.noteWidgetUpdaterProvider.get();
                    injected = true;
                }
            }
        }
        super.onReceive(context, intent);
    }
}
