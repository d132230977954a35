/*
 * Gives the capture-hints sensitivity screen a fragment-bound context plus its analytics and
 * settings repository. Whichever onAttach overload runs builds the wrapper from the host once,
 * then copies both fields from the application's AppComponent a single time. getContext and
 * inflated views use wrappers tied to this fragment, and generatedComponent makes its
 * FragmentComponentManager on first call.
 */
package com.quaranix.postit.feature.settings.developer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

import com.quaranix.postit.common.ui.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;


import app.di.AppComponent;



import app.shape.IntentUtils;


public abstract class Hilt_CaptureHintsSensitivitySettingsFragment extends BaseFragment implements GeneratedComponentManager<Object> {
    public ViewComponentManager.FragmentContextWrapper componentManager;
    public boolean contextInjected;
    public volatile FragmentComponentManager generatedComponentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_CaptureHintsSensitivitySettingsFragment() {
        // The only constructor: BaseFragment gets a null screen name and 0 for the layout id.
        super(null, 0);
    }

    public final void ensureComponentManager() {
        if (componentManager == null) {
            // Skipped once a wrapper exists, so later attaches reuse the first one.
            componentManager = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        // Fast path without locking once the volatile field is set.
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
        // With the host context null and the flag false, callers see null, as on a detached plain
        // fragment.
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
        // Repeat calls, as when both attach overloads run, leave the fields as first set.
        if (!injected) {
            injected = true;
                        CaptureHintsSensitivitySettingsFragment fragment = (CaptureHintsSensitivitySettingsFragment) this;
            // Valid only while attached; the host context must lead to an application that exposes
            // an AppComponent.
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
        // Cloned so the fragment's views inflate with a context wrapper bound to it, not the bare
        // inflater's context.
        LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Guards against reuse across activities: holds only before any wrapper exists or for the
        // same activity.
        IntentUtils.checkState(componentManager == null
                || FragmentComponentManager.findActivity(componentManager) == activity, "onAttach called multiple times with different Context! "
                + "Hilt Fragments should not be retained.");
        ensureComponentManager();
        inject();
    }
}
