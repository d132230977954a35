package com.quaranix.postit.feature.settings.developer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import components.GeneratedComponentOwner;

import com.quaranix.postit.feature.settings.common.compose.BaseComposeSettingsFragment;
import com.quaranix.postit.persistence.settings.SettingsRepository;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import checks.Preconditions;

import debugmenu.FeatureFlagsDeveloperSettingsFragment_GeneratedInjector;

import app.di.AppComponent;
import app.di.FragmentComponent;

import util.Await;

import math.MathUtils;

import app.analytics.SharingAnalytics;

import camera.CameraEvent;

import app.content.EmojiMarker;

/**
 * Base for the feature flags developer screen; it injects the camera event and emoji marker along
 * with the common settings fields.
 */
abstract class Hilt_FeatureFlagsDeveloperSettingsFragment extends BaseComposeSettingsFragment implements GeneratedComponentOwner {
    public ViewComponentManager.FragmentContextWrapper componentManager;
    public boolean contextInjected;
    public volatile FragmentComponentManager generatedComponentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_FeatureFlagsDeveloperSettingsFragment() {
        super(null, 0);
    }

    /**
     * The wrapper is created only on the first call and is never replaced afterwards.
     */
    public final void ensureComponentManager() {
        if (componentManager == null) {
            componentManager = new ViewComponentManager.FragmentContextWrapper(super.getContext(), this);
            contextInjected = MathUtils.hasHiltContext(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking on a volatile field keeps component creation to a single
        // instance.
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
        // Before any attach this yields null rather than a wrapper over a missing base.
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
     * Runs once per instance; both onAttach overloads reach here, but only the first call fills
     * fields.
     */
    public final void inject() {
        if (!injected) {
            injected = true;
            FeatureFlagsDeveloperSettingsFragment_GeneratedInjector injector = (FeatureFlagsDeveloperSettingsFragment_GeneratedInjector) generatedComponent();
            FeatureFlagsDeveloperSettingsFragment fragment = (FeatureFlagsDeveloperSettingsFragment) this;
            AppComponent appComponent = ((FragmentComponent) injector).appComponent;
            fragment.analytics = (SharingAnalytics) appComponent.sharingAnalyticsProvider.get();
            fragment.settingsRepository = (SettingsRepository) appComponent.settingsRepositoryProvider.get();
            fragment.cameraEvent = (CameraEvent) appComponent.cameraEventProvider.get();
            fragment.emojiMarker = (EmojiMarker) appComponent.emojiMarkerProvider.get();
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
        // Fails fast when the same instance is attached to a different activity than the one its
        // wrapper holds.
        Preconditions.checkState(componentManager == null
                || FragmentComponentManager.findActivity(componentManager) == activity, "onAttach called multiple times with different Context! "
                + "Hilt Fragments should not be retained.");
        // The wrapper must be in place before inject asks for the component.
        ensureComponentManager();
        inject();
    }
}
