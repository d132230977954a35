package com.quaranix.postit.feature.settings.cameraoptions;

import camerasettings.CameraOptionsSettingsFragment_GeneratedInjector;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import components.GeneratedComponentOwner;

import math.MathUtils;

import com.quaranix.postit.feature.settings.common.BaseSettingsFragment;
import com.quaranix.postit.persistence.settings.SettingsRepository;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import checks.Preconditions;

import app.di.AppComponent;
import app.di.FragmentComponent;

import util.Await;

import app.analytics.SharingAnalytics;

/**
 * Base for the camera options settings screen; the component and field injection are set up on
 * first attach.
 */
abstract class Hilt_CameraOptionsSettingsFragment extends BaseSettingsFragment implements GeneratedComponentOwner {
    public ViewComponentManager.FragmentContextWrapper componentManager;
    public boolean contextInjected;
    public volatile FragmentComponentManager generatedComponentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_CameraOptionsSettingsFragment() {
        super("Settings-CameraOptions-View");
    }

    /**
     * The wrapper is created once and then reused for the life of the fragment instance.
     */
    public final void ensureComponentManager() {
        if (componentManager == null) {
            componentManager = new ViewComponentManager.FragmentContextWrapper(super.getContext(), this);
            contextInjected = MathUtils.hasHiltContext(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking on componentLock guarantees a single component manager even with
        // concurrent first calls.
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
        // Without a host context and without a Hilt-aware one, there is nothing to wrap, so null
        // is returned.
        if (super.getContext() == null && !contextInjected) {
            return null;
        }
        ensureComponentManager();
        return componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return Await.wrapViewModelFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * Marks itself injected first, making any repeat call a no-op.
     */
    public final void inject() {
        if (!injected) {
            injected = true;
            CameraOptionsSettingsFragment_GeneratedInjector injector = (CameraOptionsSettingsFragment_GeneratedInjector) generatedComponent();
            CameraOptionsSettingsFragment fragment = (CameraOptionsSettingsFragment) this;
            AppComponent appComponent = ((FragmentComponent) injector).appComponent;
            fragment.analytics = (SharingAnalytics) appComponent.sharingAnalyticsProvider.get();
            fragment.settingsRepository = (SettingsRepository) appComponent.settingsRepositoryProvider.get();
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
        return inflater.cloneInContext(new ViewComponentManager.FragmentContextWrapper(inflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rejects reattachment to a different activity, which would leave the old wrapper and
        // component in place.
        Preconditions.checkState(componentManager == null
                || FragmentComponentManager.findActivity(componentManager) == activity, "onAttach called multiple times with different Context! "
                + "Hilt Fragments should not be retained.");
        // Order matters: the wrapper must exist before inject reads the component.
        ensureComponentManager();
        inject();
    }
}
