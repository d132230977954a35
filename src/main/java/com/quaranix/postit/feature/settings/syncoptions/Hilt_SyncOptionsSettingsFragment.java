/*
 * Wires dependencies into the sync options settings screen, between BaseSettingsFragment and the
 * concrete SyncOptionsSettingsFragment. On attach the host context is wrapped once, then inject
 * fills the concrete fragment's analytics and settings repository from the application's
 * AppComponent. getContext hands out that wrapper, and the default view model factory assembles a
 * SyncOptionsViewModel from five AppComponent providers. The fragment component behind
 * generatedComponent is built lazily and is not used by inject.
 */
package com.quaranix.postit.feature.settings.syncoptions;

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

import androidx.lifecycle.ViewModel;


import settings.syncoptions.SyncOptionsViewModel;

public abstract class Hilt_SyncOptionsSettingsFragment extends BaseSettingsFragment implements GeneratedComponentManager<Object> {
    /**
     * Set at most once, by ensureComponentManager; onAttach(Activity) also treats a non-null value
     * as proof of an earlier attach.
     */
    public ViewComponentManager.FragmentContextWrapper componentManager;
    public boolean disableGetContextFix;
    /**
     * Volatile so the unlocked null test in generatedComponent never sees a half-published
     * manager.
     */
    public volatile FragmentComponentManager generatedComponentManager;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    public Hilt_SyncOptionsSettingsFragment() {
        super("SettingsCloudSyncOptionsView");
    }

    public final void ensureComponentManager() {
        if (this.componentManager == null) {
            // Needs super.getContext() to be non-null, which is why each onAttach overload runs
            // super first.
            this.componentManager = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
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
        // Before any attach the raw context is null and the flag is still false, so null comes
        // back; after a detach with the flag true, the wrapper from the earlier attach is
        // returned.
        if (super.getContext() == null && !this.disableGetContextFix) {
            return null;
        }
        ensureComponentManager();
        return this.componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The view model is built from the application's component (no view model component).
        AppComponent sc = (AppComponent) ((GeneratedComponentManager<?>) requireContext().getApplicationContext()).generatedComponent();
        // Ignores modelClass: every create call builds a new SyncOptionsViewModel with fresh
        // provider lookups, so the unchecked cast fits only that class. requireContext above
        // throws while getContext still returns null.
        return new ViewModelProvider.Factory() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new SyncOptionsViewModel(sc.apiClientProvider.get(), sc.accountsRepositoryProvider.get(), sc.analyticsProvider.get(),
                        sc.boardSynchronizerRepositoryProvider.get(), sc.settingsRepositoryProvider.get());
            }
        };
    }

    public final void inject() {
        if (!this.injected) {
            this.injected = true;
            // The cast requires this to be a SyncOptionsSettingsFragment, and the application
            // context must expose an AppComponent through GeneratedComponentManager.
            SyncOptionsSettingsFragment syncOptionsSettingsFragment = (SyncOptionsSettingsFragment) this;
            AppComponent appComponent = (AppComponent) ((GeneratedComponentManager<?>) super.getContext().getApplicationContext()).generatedComponent();
            syncOptionsSettingsFragment.analytics = appComponent.analyticsProvider.get();
            syncOptionsSettingsFragment.settingsRepository = appComponent.settingsRepositoryProvider.get();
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
        return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ViewComponentManager.FragmentContextWrapper viewComponentManager = this.componentManager;
        // Passes on the first attach, when no wrapper exists yet, or on a re-attach to the same
        // activity; a different activity gives checkState false with the message.
        IntentUtils.checkState(viewComponentManager == null || FragmentComponentManager.findActivity(viewComponentManager) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureComponentManager();
        inject();
    }
}
