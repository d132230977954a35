/*
 * Prepares the camera options settings screen: a context bound to the fragment and two fields
 * copied from the application's AppComponent. Each onAttach overload first creates the context
 * wrapper, once, from the host, then injects analytics and settingsRepository, guarded so it
 * happens only once. getContext, onGetLayoutInflater and generatedComponent all work through state
 * built lazily on first use.
 */
package com.quaranix.postit.feature.settings.cameraoptions;


import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

import com.quaranix.postit.feature.settings.common.BaseSettingsFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import app.shape.IntentUtils;

import app.di.AppComponent;



public abstract class Hilt_CameraOptionsSettingsFragment extends BaseSettingsFragment implements GeneratedComponentManager<Object> {
    public ViewComponentManager.FragmentContextWrapper componentManager;
    public boolean contextInjected;
    public volatile FragmentComponentManager generatedComponentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    /**
     * Uses the fixed screen name; the second constructor passes a caller's name to
     * BaseSettingsFragment instead.
     */
    public Hilt_CameraOptionsSettingsFragment() {
        super("Settings-CameraOptions-View");
    }

    public Hilt_CameraOptionsSettingsFragment(String screenName) {
        super(screenName);
    }

    public final void ensureComponentManager() {
        if (componentManager == null) {
            componentManager = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Read at the same moment the wrapper is made, so it reflects the host context of the
            // first attach.
            contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        if (generatedComponentManager == null) {
            synchronized (componentLock) {
                // Double-checked creation: without this inner test, two threads passing the outer
                // one could each build a manager.
                if (generatedComponentManager == null) {
                    generatedComponentManager = new FragmentComponentManager(this);
                }
            }
        }
        return generatedComponentManager.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // Example: detached with the fix enabled gives null; detached with it disabled still gives
        // the wrapper from the first attach.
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
        // Set before the fields, so a repeat call from the other attach overload skips all of
        // them.
        if (!injected) {
            injected = true;
            CameraOptionsSettingsFragment fragment = (CameraOptionsSettingsFragment) this;
            // Relies on the application implementing GeneratedComponentManager with an
            // AppComponent as its component; fails if the fragment is not attached.
            AppComponent appComponent = (AppComponent) ((GeneratedComponentManager<?>) super.getContext().getApplicationContext()).generatedComponent();
            fragment.analytics = appComponent.analyticsProvider.get();
            fragment.settingsRepository = appComponent.settingsRepositoryProvider.get();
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
        // The clone differs only in its context, a wrapper made for this fragment around the
        // inflater.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Allows a first attach, or a repeat with the activity already behind the wrapper; any
        // other activity makes it false.
        IntentUtils.checkState(componentManager == null
                || FragmentComponentManager.findActivity(componentManager) == activity, "onAttach called multiple times with different Context! "
                + "Hilt Fragments should not be retained.");
        ensureComponentManager();
        inject();
    }
}
