/*
 * Prepares the cloud sync intro screen for injection on top of BaseFragment. Attaching wraps the
 * host context once and fills four fields of the concrete CloudSyncIntroFragment (analytics, a
 * network client, the FAQ contract and the identity auth contract) straight from the application's
 * AppComponent. Its view model factory builds the same SyncOptionsViewModel, from the same five
 * providers, as the sync options settings screen does, so both screens depend on identical
 * bindings.
 */
package com.quaranix.postit.feature.settings.syncoptions.intro;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

import androidx.lifecycle.ViewModel;

import com.quaranix.postit.common.ui.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import app.shape.IntentUtils;
import app.di.AppComponent;



import settings.syncoptions.SyncOptionsViewModel;



public abstract class Hilt_CloudSyncIntroFragment extends BaseFragment implements GeneratedComponentManager<Object> {
    public ViewComponentManager.FragmentContextWrapper componentManager;
    public boolean disableGetContextFix;
    /**
     * Written only inside the lock in generatedComponent; volatile so the first, lock-free read
     * sees the fully built manager once it is assigned.
     */
    public volatile FragmentComponentManager generatedComponentManager;
    public final Object componentManagerLock = new Object();
    /**
     * False until inject runs; inject sets it before reading any provider, so a second call from
     * the other onAttach overload returns at once.
     */
    public boolean injected = false;

    public Hilt_CloudSyncIntroFragment() {
        super("CloudSyncIntroView", 0);
    }

    public final void ensureComponentManager() {
        if (this.componentManager == null) {
            this.componentManager = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked: threads that both see null serialize on the lock, and only the first of
        // them builds the manager.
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
        // Worked case: getContext before onAttach sees null from super with the flag false and
        // returns null, so requireContext fails at that point.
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
        return new ViewModelProvider.Factory() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(Class<T> modelClass) {
                // modelClass is never checked; each create call makes a fresh
                // SyncOptionsViewModel, pulling every provider again.
                return (T) new SyncOptionsViewModel(sc.apiClientProvider.get(), sc.accountsRepositoryProvider.get(), sc.analyticsProvider.get(),
                        sc.boardSynchronizerRepositoryProvider.get(), sc.settingsRepositoryProvider.get());
            }
        };
    }

    public final void inject() {
        if (!this.injected) {
            this.injected = true;
            CloudSyncIntroFragment cloudSyncIntroFragment = (CloudSyncIntroFragment) this;
            // Uses super.getContext(), the unwrapped host context, whose application must
            // implement GeneratedComponentManager with an AppComponent behind it.
            AppComponent appComponent = (AppComponent) ((GeneratedComponentManager<?>) super.getContext().getApplicationContext()).generatedComponent();
            cloudSyncIntroFragment.analytics = appComponent.analyticsProvider.get();
            cloudSyncIntroFragment.networkProvider = appComponent.networkClientProvider.get();
            cloudSyncIntroFragment.faqContract = appComponent.faqContractProvider.get();
            cloudSyncIntroFragment.identityAuthContract = appComponent.identityAuthContractProvider.get();
        }
    }

    @Override
    public final void onAttach(Context context) {
        // super first: until it returns, super.getContext() is null and there is nothing to wrap.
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
        // A second attach keeps the first wrapper, so it must come from the same activity;
        // otherwise checkState gets false and the message about retained fragments.
        IntentUtils.checkState(viewComponentManager == null || FragmentComponentManager.findActivity(viewComponentManager) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureComponentManager();
        inject();
    }
}
