package com.quaranix.postit.feature.settings.userprofile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import images.ImageLoader;

import components.GeneratedComponentOwner;

import utils.MathUtils;

import com.quaranix.postit.common.ui.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import app.shape.IntentUtils;

import app.di.FragmentComponent;
import app.di.AppComponent;

import viewmodels.Await;

import app.analytics.SharingAnalytics;

import app.settings.profile.Corners;

import media.ImageCopier;

import app.account.delete.AccountDeleteFragmentFactory;

import editpassword.EditPasswordScreen;

/**
 * Base for the user profile screen; it injects analytics plus four collaborators into the concrete
 * fragment.
 */
public abstract class Hilt_UserProfileFragment extends BaseFragment implements GeneratedComponentOwner {
    public ViewComponentManager.FragmentContextWrapper componentManager;
    public boolean disableGetContextFix;
    public volatile FragmentComponentManager generatedComponentManager;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    public Hilt_UserProfileFragment() {
        super("UserProfileView", 0);
    }

    public final void ensureComponentManager() {
        if (this.componentManager == null) {
            // Wrapper and fix flag are fixed at first creation and persist across later calls.
            this.componentManager = new ViewComponentManager.FragmentContextWrapper(super.getContext(), this);
            this.disableGetContextFix = MathUtils.shouldDisableGetContextFix(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        // Lock only on the first creation; the re-check inside prevents a duplicate manager from a
        // racing thread.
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
        // Before attach, returns null rather than a wrapper around a null base context.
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
        // Idempotent: runs the provider lookups once per instance.
        if (!this.injected) {
            this.injected = true;
            // Generated component is used as the fragment component to reach the app-wide
            // singleton component.
            Corners corners = (Corners) generatedComponent();
            UserProfileFragment userProfileFragment = (UserProfileFragment) this;
            AppComponent appComponent = ((FragmentComponent) corners).singletonComponent;
            userProfileFragment.analytics = (SharingAnalytics) appComponent.sharingAnalyticsProvider.get();
            // Field names do not match the injected types, so each assignment is chosen by type
            // through its cast, not by name.
            userProfileFragment.repository = (ImageLoader) appComponent.imageLoaderProvider.get();
            userProfileFragment.imageLoader = (ImageCopier) appComponent.imageCopierProvider.get();
            userProfileFragment.imageProcessor = (AccountDeleteFragmentFactory) appComponent.accountDeleteFragmentFactoryProvider.get();
            userProfileFragment.helper = (EditPasswordScreen) appComponent.editPasswordScreenProvider.get();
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
        // Cloned inflater carries the fragment wrapper so inflated views use it as their context.
        return layoutInflater.cloneInContext(new ViewComponentManager.FragmentContextWrapper(layoutInflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ViewComponentManager.FragmentContextWrapper viewComponentManager = this.componentManager;
        // Guards against reattaching to a different activity after a wrapper has been created.
        IntentUtils.checkState(viewComponentManager == null || FragmentComponentManager.findActivity(viewComponentManager) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureComponentManager();
        inject();
    }
}
