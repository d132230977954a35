/*
 * Gives the analytics settings screen its dependencies and a context bound to the fragment. Either
 * onAttach overload builds the context wrapper once from the host, then fills the subclass's
 * analytics, settingsRepository and analyticsProvider fields from the application's AppComponent.
 * getContext and onGetLayoutInflater hand out wrappers tied to this fragment, and
 * generatedComponent lazily makes one FragmentComponentManager under a lock.
 */
package com.quaranix.postit.feature.settings.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;


import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

import app.shape.IntentUtils;

import com.quaranix.postit.feature.settings.common.BaseSettingsFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import app.di.AppComponent;

import app.measurement.ConfigFactory;

public abstract class Hilt_AnalyticsSettingsFragment extends BaseSettingsFragment implements GeneratedComponentManager<Object> {
    public ViewComponentManager.FragmentContextWrapper componentManager;
    /**
     * True when FragmentGetContextFix is disabled; getContext then keeps returning the wrapper
     * even after the host context is gone.
     */
    public boolean contextInjected;
    /**
     * Volatile so a thread that reads it as non-null also sees the finished manager.
     */
    public volatile FragmentComponentManager generatedComponentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_AnalyticsSettingsFragment() {
        super("Settings-Analytics-View");
    }

    public Hilt_AnalyticsSettingsFragment(String screenName) {
        super(screenName);
    }

    public final void ensureComponentManager() {
        // Built only on the first call, so the wrapper keeps the host seen at that moment.
        if (componentManager == null) {
            componentManager = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        if (generatedComponentManager == null) {
            synchronized (componentLock) {
                if (generatedComponentManager == null) {
                    generatedComponentManager = new FragmentComponentManager(this);
                }
            }
        }
        return generatedComponentManager.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // Example: when super.getContext() is null and the fix is enabled (flag false), this
        // returns null; with the fix disabled it returns the wrapper from the first attach.
        if (super.getContext() == null && !contextInjected) {
            return null;
        }
        ensureComponentManager();
        return componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return super.getDefaultViewModelProviderFactory();
    }

    public final void inject() {
        // Both attach overloads can run during one attach, so the flag turns every call after the
        // first into a no-op.
        if (!injected) {
            injected = true;
            AnalyticsSettingsFragment fragment = (AnalyticsSettingsFragment) this;
            // Needs an attached fragment, since super.getContext() is otherwise null and the call
            // fails; the application must implement GeneratedComponentManager with an AppComponent
            // as its component.
            AppComponent appComponent = (AppComponent) ((GeneratedComponentManager<?>) super.getContext().getApplicationContext()).generatedComponent();
            fragment.analytics = appComponent.analyticsProvider.get();
            fragment.settingsRepository = appComponent.settingsRepositoryProvider.get();
            // This one is built fresh on every injection rather than taken from the app
            // component.
            fragment.analyticsProvider = new ConfigFactory(14);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentManager();
        inject();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Holds when no wrapper exists yet or the existing wrapper belongs to this same activity;
        // reattaching to a different activity makes it false.
        IntentUtils.checkState(componentManager == null
                || FragmentComponentManager.findActivity(componentManager) == activity, "onAttach called multiple times with different Context! "
                + "Hilt Fragments should not be retained.");
        ensureComponentManager();
        inject();
    }
}
