package com.quaranix.postit.feature.settings.syncoptions;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import components.GeneratedComponentOwner;

import utils.MathUtils;

import com.quaranix.postit.feature.settings.common.BaseSettingsFragment;
import com.quaranix.postit.persistence.settings.SettingsRepository;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import app.shape.IntentUtils;

import app.di.FragmentComponent;
import app.di.AppComponent;

import viewmodels.Await;

import app.analytics.SharingAnalytics;

import settings.syncoptions.SyncOptionsSettingsFragmentComponent;

/**
 * Base class for the sync options settings screen; it owns the injection component and wraps the
 * fragment context, and the concrete subclass receives its fields through inject().
 */
public abstract class Hilt_SyncOptionsSettingsFragment extends BaseSettingsFragment implements GeneratedComponentOwner {
    public ViewComponentManager.FragmentContextWrapper componentManager;
    public boolean disableGetContextFix;
    public volatile FragmentComponentManager generatedComponentManager;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    public Hilt_SyncOptionsSettingsFragment() {
        super("SettingsCloudSyncOptionsView");
    }

    public final void ensureComponentManager() {
        if (this.componentManager == null) {
            // Wrapper is built once and kept, so every later getContext() returns this same object
            // while the fragment is attached.
            this.componentManager = new ViewComponentManager.FragmentContextWrapper(super.getContext(), this);
            this.disableGetContextFix = MathUtils.shouldDisableGetContextFix(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the volatile field lets the fast path skip the lock, and the
        // second check inside stops two threads from building separate managers.
        if (this.generatedComponentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.generatedComponentManager == null) {
                    this.generatedComponentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.generatedComponentManager.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // Returns null before attach unless the flag read in ensureComponentManager() says the fix
        // is off; without attach the flag is still false, so this returns null.
        if (super.getContext() == null && !this.disableGetContextFix) {
            return null;
        }
        ensureComponentManager();
        return this.componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return Await.wrapFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void inject() {
        // Guard makes injection run once even though both onAttach overloads call it, and a
        // reattach does not replace the injected objects.
        if (!this.injected) {
            this.injected = true;
            SyncOptionsSettingsFragmentComponent syncOptionsSettingsFragmentComponent = (SyncOptionsSettingsFragmentComponent) generatedComponent();
            SyncOptionsSettingsFragment syncOptionsSettingsFragment = (SyncOptionsSettingsFragment) this;
            // Both dependencies come from the app-wide component, not from fragment-scoped
            // bindings.
            AppComponent appComponent = ((FragmentComponent) syncOptionsSettingsFragmentComponent).singletonComponent;
            syncOptionsSettingsFragment.analytics = (SharingAnalytics) appComponent.sharingAnalyticsProvider.get();
            syncOptionsSettingsFragment.settingsRepository = (SettingsRepository) appComponent.settingsRepositoryProvider.get();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentManager();
        inject();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater layoutInflater = getLayoutInflater(bundle);
        return layoutInflater.cloneInContext(new ViewComponentManager.FragmentContextWrapper(layoutInflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ViewComponentManager.FragmentContextWrapper viewComponentManager = this.componentManager;
        // A second attach is only allowed to the same activity the existing wrapper already points
        // at; a different one fails this state check.
        IntentUtils.checkState(viewComponentManager == null || FragmentComponentManager.findActivity(viewComponentManager) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureComponentManager();
        inject();
    }
}
