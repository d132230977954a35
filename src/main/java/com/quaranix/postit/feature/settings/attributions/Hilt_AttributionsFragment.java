/*
 * Supplies the attributions screen with a fragment-bound context and its fields. On attach the
 * context wrapper is made once from the host, then inject reads the analytics client from the
 * application's AppComponent and sets provider and attributionsProvider to new ConfigFactory
 * instances. getContext and onGetLayoutInflater return wrappers tied to this fragment, and
 * generatedComponent creates its FragmentComponentManager lazily under componentLock.
 */
package com.quaranix.postit.feature.settings.attributions;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

import com.quaranix.postit.common.ui.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import app.shape.IntentUtils;

import app.di.AppComponent;



import app.measurement.ConfigFactory;


public abstract class Hilt_AttributionsFragment extends BaseFragment implements GeneratedComponentManager<Object> {
    public ViewComponentManager.FragmentContextWrapper componentManager;
    public boolean contextInjected;
    public volatile FragmentComponentManager generatedComponentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_AttributionsFragment() {
        // Both constructors pass the same screen name; the no-argument one uses 0 as the content
        // layout id.
        super("Settings-Attributions-View", 0);
    }

    public Hilt_AttributionsFragment(int contentLayoutId) {
        super("Settings-Attributions-View", contentLayoutId);
    }

    public final void ensureComponentManager() {
        if (componentManager == null) {
            componentManager = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Computed once, together with the wrapper; getContext uses it to decide whether a
            // detached fragment still reports a context.
            contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        if (generatedComponentManager == null) {
            // Entered only while the manager is still null; the second check inside keeps
            // concurrent callers from creating two.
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
        // Returns null only when the host context is gone and the fix is enabled; otherwise the
        // wrapper, built on demand.
        if (super.getContext() == null && !contextInjected) {
            return null;
        }
        ensureComponentManager();
        return componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return super.getDefaultViewModelProviderFactory();
    }

    public final void inject() {
        // The attach overloads may both call this for one attach; the flag stops the fields being
        // set twice.
        if (!injected) {
            injected = true;
            AttributionsFragment fragment = (AttributionsFragment) this;
            // Needs the fragment attached: super.getContext() supplies the application, which must
            // expose an AppComponent.
            AppComponent appComponent = (AppComponent) ((GeneratedComponentManager<?>) super.getContext().getApplicationContext()).generatedComponent();
            fragment.analytics = appComponent.analyticsProvider.get();
            // Unlike analytics, these two are fresh objects made here rather than taken from the
            // component.
            fragment.provider = new ConfigFactory(14);
            fragment.attributionsProvider = new ConfigFactory(25);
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
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The wrapper remembers its first activity, so this holds only before a wrapper exists or
        // if that same activity is attaching now.
        IntentUtils.checkState(componentManager == null
                || FragmentComponentManager.findActivity(componentManager) == activity, "onAttach called multiple times with different Context! "
                + "Hilt Fragments should not be retained.");
        ensureComponentManager();
        inject();
    }
}
