/*
 * Fills the user profile fragment's dependencies from the application's AppComponent on attach and
 * supplies its view model. Attaching wraps the host context once; getContext then returns that
 * wrapper, while inject reads the application component through the unwrapped context. The default
 * factory returns a UserProfileViewModel built from the API client, accounts repository and
 * analytics providers, and generatedComponent lazily creates a separate fragment-level component
 * under a lock.
 */
package com.quaranix.postit.feature.settings.userprofile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

import com.quaranix.postit.common.ui.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import app.shape.IntentUtils;

import app.di.AppComponent;


import app.settings.profile.UserProfileViewModel;



/**
 * Base for the user profile screen; it injects analytics plus three collaborators into the concrete
 * fragment.
 */
public abstract class Hilt_UserProfileFragment extends BaseFragment implements GeneratedComponentManager<Object> {
    /**
     * Stays null until the first attach; the non-null value is what onAttach(Activity) compares
     * against the new activity.
     */
    public ViewComponentManager.FragmentContextWrapper componentManager;
    public boolean disableGetContextFix;
    public volatile FragmentComponentManager generatedComponentManager;
    public final Object componentManagerLock = new Object();
    /**
     * Prevents a second injection when both onAttach overloads run.
     */
    public boolean injected = false;

    public Hilt_UserProfileFragment() {
        super("UserProfileView", 0);
    }

    public final void ensureComponentManager() {
        if (this.componentManager == null) {
            // Must run after super.onAttach, when super.getContext() is no longer null.
            this.componentManager = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        if (this.generatedComponentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.generatedComponentManager == null) {
                    // Only reached by the thread holding the lock that still sees null, so one
                    // manager exists per instance.
                    this.generatedComponentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.generatedComponentManager.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // Example: asked for before attach, with the raw context null and the flag false, this
        // gives null; requireContext in the factory below then throws.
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
        // Whatever modelClass is requested, a new UserProfileViewModel comes back, with each
        // provider queried at that moment.
        return new ViewModelProvider.Factory() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new UserProfileViewModel(sc.apiClientProvider.get(), sc.accountsRepositoryProvider.get(), sc.analyticsProvider.get());
            }
        };
    }

    public final void inject() {
        if (!this.injected) {
            this.injected = true;
            // Throws ClassCastException unless this is a UserProfileFragment.
            UserProfileFragment userProfileFragment = (UserProfileFragment) this;
            AppComponent appComponent = (AppComponent) ((GeneratedComponentManager<?>) super.getContext().getApplicationContext()).generatedComponent();
            userProfileFragment.analytics = appComponent.analyticsProvider.get();
            // The field names are those the profile's handlers read; each value is cast to its field's type.
            userProfileFragment.imageLoader = (coil.ImageLoader) appComponent.imageLoaderProvider.get();
            userProfileFragment.deleteAccountContract = appComponent.accountDeleteFragmentFactoryProvider.get();
            userProfileFragment.editPasswordScreen = appComponent.editPasswordScreenProvider.get();
        }
    }

    @Override
    public final void onAttach(Context context) {
        // Base attach first, so the raw context exists for wrapping and injection.
        super.onAttach(context);
        ensureComponentManager();
        inject();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater layoutInflater = getLayoutInflater(bundle);
        // Inflated views receive a context wrapper that references this fragment.
        return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ViewComponentManager.FragmentContextWrapper viewComponentManager = this.componentManager;
        // On a repeat attach the kept wrapper's activity must equal the new one, else checkState
        // gets false.
        IntentUtils.checkState(viewComponentManager == null || FragmentComponentManager.findActivity(viewComponentManager) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureComponentManager();
        inject();
    }
}
