/*
 * Connects MiroExportFragment to Hilt's fragment component. On attach it builds a context wrapper
 * tied to this fragment, creates the component holder lazily, and copies singleton bindings into
 * the subclass's fields once. getContext and the layout inflater both return that wrapper, so
 * views and lookups reach the fragment's component. Each onAttach variant calls
 * initComponentManager before inject, so the wrapper exists before injection runs.
 */
package com.quaranix.postit.feature.miro.export;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.di.AppComponent;
import app.di.FragmentComponent;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

import com.quaranix.postit.common.ui.BaseDialogFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import android.content.ContextWrapper;

import app.shape.IntentUtils;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_MiroExportFragment extends BaseDialogFragment implements GeneratedComponentManager<Object> {
    /**
     * Built on the first attach and kept afterwards; null means no host context has been seen yet.
     */
    public ContextWrapper componentManager;
    public boolean hasBaseContext;
    public volatile FragmentComponentManager componentHolder;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_MiroExportFragment() {
    }

    public final void initComponentManager() {
        if (componentManager == null) {
            componentManager = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // The get-context fix flag is read once, along with the wrapper. getContext checks it
            // to decide whether to answer when the base context is null.
            hasBaseContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking on the volatile holder means that concurrent callers share a
        // single FragmentComponentManager for this fragment.
        if (componentHolder == null) {
            synchronized (componentLock) {
                if (componentHolder == null) {
                    componentHolder = new FragmentComponentManager(this);
                }
            }
        }
        return componentHolder.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // Before the first attach the flag is still false, so this returns null instead of
        // wrapping a missing context.
        if (super.getContext() == null && !hasBaseContext) {
            return null;
        }
        initComponentManager();
        return componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's fragment factory wraps the default factory, so view models with injected
        // constructors can be created for this fragment.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void inject() {
        // The flag limits injection to one run. The androidx onAttach(Context) also calls
        // onAttach(Activity) when an activity hosts the fragment, and both overloads call inject.
        if (!injected) {
            injected = true;
            FragmentComponent component = (FragmentComponent) generatedComponent();
            // This cast requires the concrete class to be MiroExportFragment; any other subclass
            // throws ClassCastException here.
            MiroExportFragment fragment = (MiroExportFragment) this;
            AppComponent appComponent = component.singletonComponent;
            // The analytics binding is resolved here but not kept by this fragment.
            appComponent.analyticsProvider.get();
            fragment.accountsRepository = appComponent.accountsRepositoryProvider.get();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        initComponentManager();
        inject();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated through this inflater get the fragment-scoped wrapper as their context,
        // which lets them reach this fragment's component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper componentManager = this.componentManager;
        // A wrapper built for one activity must not be reused under another, so attaching again to
        // a different activity fails this state check.
        IntentUtils.checkState(componentManager == null || FragmentComponentManager.findActivity(componentManager) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initComponentManager();
        inject();
    }
}
