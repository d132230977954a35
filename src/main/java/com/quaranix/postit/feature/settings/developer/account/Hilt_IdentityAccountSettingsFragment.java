/*
 * Gives the identity account settings screen its dependency injection. A component manager is
 * built lazily, and the fragment's context and layout inflater are wrapped in a
 * FragmentContextWrapper. On attach, the fragment's analytics, settings repository, preferences
 * and logout contract fields are filled from the application component's providers. The wrapper
 * must exist before injection, so each onAttach calls initComponentManager and then inject.
 */
package com.quaranix.postit.feature.settings.developer.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import preconditions.Preconditions;

import com.quaranix.postit.feature.settings.common.compose.BaseComposeSettingsFragment;
import com.quaranix.postit.persistence.settings.SettingsRepository;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager.FragmentContextWrapper;

import injection.FragmentComponentEntryPoint;

import contexts.ContextUtils;

import di.ApplicationComponentImpl;
import di.FragmentComponent;

import analytics.AnalyticsTracker;

import viewmodel.HiltViewModelFactory;

import preferences.Preferences;

import components.GeneratedComponentManagerHolder;

public abstract class Hilt_IdentityAccountSettingsFragment extends BaseComposeSettingsFragment implements GeneratedComponentManagerHolder {
    public FragmentContextWrapper componentManager;
    public boolean hasHiltContext;
    /**
     * Volatile, so the double-checked lock in generatedComponent publishes a fully built manager
     * to other threads.
     */
    public volatile FragmentComponentManager fragmentComponentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_IdentityAccountSettingsFragment() {
        super(null, 0);
    }

    @Override
    public final Object generatedComponent() {
        // Checked once without the lock for speed and again inside it, so two racing threads still
        // create only one manager.
        if (this.fragmentComponentManager == null) {
            synchronized (this.componentLock) {
                if (this.fragmentComponentManager == null) {
                    this.fragmentComponentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.fragmentComponentManager.generatedComponent();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // ViewModels requested through this fragment go through the Hilt factory, which wraps the
        // default factory from the superclass.
        return HiltViewModelFactory.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    // Field injection from the singleton component's providers.
    public final void inject() {
        // The flag is set before any field is filled, so a second onAttach skips injection and the
        // first instances are kept.
        if (!this.injected) {
            this.injected = true;
            FragmentComponentEntryPoint entryPoint = (FragmentComponentEntryPoint) generatedComponent();
            // Throws ClassCastException if a concrete subclass is not
            // IdentityAccountSettingsFragment.
            IdentityAccountSettingsFragment fragment = (IdentityAccountSettingsFragment) this;
            ApplicationComponentImpl applicationComponent = ((FragmentComponent) entryPoint).applicationComponent;
            fragment.analytics = (AnalyticsTracker) applicationComponent.analyticsTrackerProvider.get();
            fragment.settingsRepository = (SettingsRepository) applicationComponent.settingsRepositoryProvider.get();
            fragment.preferences = (Preferences) applicationComponent.preferencesProvider.get();
            fragment.identityLogoutContract = applicationComponent.identityLogoutContractProvider.get();
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater onGetLayoutInflater = getLayoutInflater(savedInstanceState);
        // Cloning the inflater with the wrapper means views inflated by this fragment see the
        // Hilt-aware context.
        return onGetLayoutInflater.cloneInContext(new FragmentContextWrapper(onGetLayoutInflater, this));
    }

    @Override
    public final Context getContext() {
        // Returns null only when the fragment is detached and hasHiltContext is false; otherwise
        // it returns the wrapper.
        if (super.getContext() != null || this.hasHiltContext) {
            initComponentManager();
            return this.componentManager;
        }
        return null;
    }

    @Override
    @Deprecated
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        FragmentContextWrapper viewComponentManager = this.componentManager;
        // Fails if the fragment is re-attached to a different activity than the one the existing
        // wrapper belongs to.
        Preconditions.checkState(viewComponentManager == null || FragmentComponentManager.findActivity(viewComponentManager) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initComponentManager();
        inject();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        initComponentManager();
        inject();
    }

    public final void initComponentManager() {
        // Only the first call creates the wrapper, so later attachments keep the context captured
        // then.
        if (this.componentManager == null) {
            Context context = super.getContext();
            this.componentManager = new FragmentContextWrapper(context, this);
            this.hasHiltContext = ContextUtils.isGetContextFixDisabled(super.getContext());
        }
    }
}
