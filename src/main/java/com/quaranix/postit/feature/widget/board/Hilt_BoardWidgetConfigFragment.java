/*
 * Connects the board widget configuration fragment to dependency injection. On attach it wraps the
 * host context once, then copies dependencies from the fragment component into the subclass's
 * fields. The component manager is built lazily under a lock and is reused by every later call.
 * getContext, the layout inflater and the default view model factory are all routed through the
 * wrapper or the component. Both attach paths run ensureContextWrapper before inject, and the
 * injected flag stops the fields from being assigned twice.
 */
package com.quaranix.postit.feature.widget.board;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;

import app.di.AppComponent;
import app.di.FragmentComponent;

import app.shape.IntentUtils;


import app.ui2.AppNavigator;

import com.quaranix.postit.feature.widget.common.BaseWidgetConfigFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

abstract class Hilt_BoardWidgetConfigFragment<P extends Parcelable> extends BaseWidgetConfigFragment<P> implements GeneratedComponentManager<Object> {
    /**
     * Built once from the superclass context and handed out by getContext from then on.
     */
    public ContextWrapper contextWrapper;
    /**
     * Set only inside ensureContextWrapper, so whenever it is true, contextWrapper is already set.
     */
    public boolean contextReady;
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_BoardWidgetConfigFragment() {
    }

    /**
     * Does nothing once a wrapper exists, so the context seen at the first attach is kept for the
     * fragment's life.
     */
    public final void ensureContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked creation: the volatile field lets later calls skip the lock. The inner
        // null check stops two threads that both saw null from building two managers.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // With no host context and the flag false, this returns null as a detached fragment would.
        // If the flag is true, the earlier wrapper is returned, because the flag is only ever set
        // together with it.
        if (super.getContext() == null && !contextReady) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the superclass factory so view models created for this fragment go through the
        // injection-aware factory.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void inject() {
        if (!injected) {
            // Set before any field is assigned, so a second or re-entrant attach call skips
            // injection entirely.
            injected = true;
            // The cast assumes the generated component is a FragmentComponent; a different
            // component type fails here with ClassCastException.
            BoardWidgetConfigFragment boardWidgetConfigFragment = (BoardWidgetConfigFragment) this;
            FragmentComponent fragmentComponent = (FragmentComponent) generatedComponent();
            AppComponent appComponent = fragmentComponent.singletonComponent;
            boardWidgetConfigFragment.analytics = appComponent.analyticsProvider.get();
            // The updater is built by a method call on the app component, while the other fields
            // come from providers.
            boardWidgetConfigFragment.updater = appComponent.createWidgetUpdater();
            boardWidgetConfigFragment.widgetSettingsRepository = appComponent.widgetSettingsRepositoryProvider.get();
            // The navigator comes from the activity-level component, not from the singleton one.
            boardWidgetConfigFragment.appNavigator = (AppNavigator) fragmentComponent.activityComponent.appNavigatorProvider.get();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        inject();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = getLayoutInflater(bundle);
        // Clones the inflater with a context wrapper tied to this fragment, so views inflated
        // through it get that wrapped context.
        return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.contextWrapper;
        // Passes on the first attach, when no wrapper exists yet. A later attach to a different
        // activity fails here before anything is re-injected.
        IntentUtils.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        inject();
    }
}
