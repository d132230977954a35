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

import debugmenu.DeveloperSettingsFragment_GeneratedInjector;

import app.di.AppComponent;
import app.di.FragmentComponent;
import app.di.ActivityComponent;

import util.Await;

import math.MathUtils;

import app.analytics.SharingAnalytics;

import info.AppInfo;

import app.identity2.IdentityAuthContract;

import java.util.Optional;

import ocr.screens.OcrApprovalScreen;
import ocr.screens.OcrOnboardingScreen;

/**
 * Base for the developer settings screen; besides app-wide bindings it takes two values from the
 * activity component.
 */
abstract class Hilt_DeveloperSettingsFragment extends BaseComposeSettingsFragment implements GeneratedComponentOwner {
    public ViewComponentManager.FragmentContextWrapper componentManager;
    public boolean contextInjected;
    public volatile FragmentComponentManager generatedComponentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_DeveloperSettingsFragment() {
        super("Settings-DeveloperSettings-View", 0);
    }

    /**
     * Builds the wrapper once; repeat calls keep the first one.
     */
    public final void ensureComponentManager() {
        if (componentManager == null) {
            componentManager = new ViewComponentManager.FragmentContextWrapper(super.getContext(), this);
            contextInjected = MathUtils.hasHiltContext(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        // The second null check under the lock stops two threads from both creating a manager.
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
        // Null is returned only when detached and the context is not Hilt-aware.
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
     * One-shot injection; the flag is set before the fields so re-entry is a no-op.
     */
    public final void inject() {
        if (!injected) {
            injected = true;
            DeveloperSettingsFragment_GeneratedInjector injector = (DeveloperSettingsFragment_GeneratedInjector) generatedComponent();
            DeveloperSettingsFragment fragment = (DeveloperSettingsFragment) this;
            FragmentComponent fragmentComponent = (FragmentComponent) injector;
            AppComponent appComponent = fragmentComponent.appComponent;
            fragment.analytics = (SharingAnalytics) appComponent.sharingAnalyticsProvider.get();
            fragment.settingsRepository = (SettingsRepository) appComponent.settingsRepositoryProvider.get();
            fragment.appInfo = (AppInfo) appComponent.appInfoProvider.get();
            // The two OCR screens are always present here, while the third optional screen is
            // always empty.
            fragment.ocrApprovalScreen = Optional.of((OcrApprovalScreen) appComponent.ocrApprovalScreenProvider.get());
            fragment.ocrOnboardingScreen = Optional.of((OcrOnboardingScreen) appComponent.ocrOnboardingScreenProvider.get());
            fragment.optionalScreen = Optional.empty();
            // These bindings come from the hosting activity's component, so they differ for each
            // activity the fragment is attached to.
            ActivityComponent activityComponent = fragmentComponent.activityComponent;
            fragment.primaryActivityBinding = activityComponent.primaryBinding.instance;
            fragment.secondaryActivityBinding = activityComponent.secondaryBinding.instance;
            fragment.identityAuthContract = (IdentityAuthContract) appComponent.identityAuthContractProvider.get();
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
        // Because activity-scoped values were injected, reattaching to another activity would
        // leave them stale; this check throws instead.
        Preconditions.checkState(componentManager == null
                || FragmentComponentManager.findActivity(componentManager) == activity, "onAttach called multiple times with different Context! "
                + "Hilt Fragments should not be retained.");
        ensureComponentManager();
        inject();
    }
}
