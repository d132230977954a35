/*
 * Adds Hilt injection to a navigation target fragment that is generic over a Parcelable type. On
 * attach it builds a context wrapper bound to the fragment, lazily creates its fragment component,
 * and fills the concrete BoardContainerFragment with analytics, a navigator, fragment factories
 * for captures, capture details and board export, and a review prompter. The navigator comes from
 * the activity component and the review prompter from the fragment component; the others come from
 * the singleton component. Injection and wrapper creation each happen once per instance.
 */
package com.quaranix.postit.feature.board;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;



import app.shape.IntentUtils;

import com.quaranix.postit.common.ui.navigation.NavigationTargetFragment;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;

import app.di.AppComponent;
import app.di.FragmentComponent;


import app.ui2.AppNavigator;

import app.review.ReviewPrompter;


import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_BoardContainerFragment<T extends Parcelable> extends NavigationTargetFragment<T> implements GeneratedComponentManager<Object> {
    public ContextWrapper componentContext;
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock;
    /**
     * Guards inject so the Activity and Context attach overloads, which can both run for one
     * attach, fill the fields only once.
     */
    public boolean injected;
    // When set, getContext() keeps returning the wrapper after the fragment is detached.
    public boolean componentContextInjected;

    public Hilt_BoardContainerFragment() {
        super("BoardContainer-View", 0);
        this.componentLock = new Object();
        this.injected = false;
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked creation: the outer test avoids locking after the first call, and the
        // inner one under componentLock keeps a single manager when threads race.
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    public final void initializeComponentContext() {
        // Both attach paths call this after super.onAttach, so the base context is set when the
        // wrapper is first built; the fix flag is captured at that moment only.
        if (this.componentContext == null) {
            this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.componentContextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        // Before attach or after detach super.getContext() is null; the result is then null unless
        // the captured flag is true.
        if (super.getContext() == null && !this.componentContextInjected) {
            return null;
        }
        initializeComponentContext();
        return this.componentContext;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory localDefaultFactory = super.getDefaultViewModelProviderFactory();
        return DefaultViewModelFactories.getFragmentFactory(this, localDefaultFactory);
    }

    public final void inject() {
        if (!this.injected) {
            this.injected = true;
            // The cast only succeeds for a BoardContainerFragment instance.
            BoardContainerFragment fragment = (BoardContainerFragment) this;
            FragmentComponent fragmentComponent = (FragmentComponent) generatedComponent();
            AppComponent appComponent = fragmentComponent.singletonComponent;
            fragment.analytics = appComponent.analyticsProvider.get();
            fragment.navigator = (AppNavigator) fragmentComponent.activityComponent.appNavigatorProvider.get();
            fragment.capturesFragmentFactory = appComponent.capturesFragmentFactoryProvider.get();
            fragment.captureDetailsFragmentFactory = appComponent.captureDetailsFragmentFactoryProvider.get();
            fragment.exportBoardFragmentFactory = appComponent.exportContractProvider.get();
            fragment.reviewPrompter = (ReviewPrompter) fragmentComponent.reviewPrompterProvider.get();
        }
    }

    @Override
    public final void onAttach(Context context) {
        // super.onAttach comes first so the base context exists before the wrapper and injection
        // use it.
        super.onAttach(context);
        initializeComponentContext();
        inject();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater localInflater = getLayoutInflater(savedInstanceState);
        return localInflater.cloneInContext(FragmentComponentManager.createContextWrapper(localInflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        IntentUtils.checkState(this.componentContext == null || FragmentComponentManager.findActivity(this.componentContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initializeComponentContext();
        inject();
    }
}
