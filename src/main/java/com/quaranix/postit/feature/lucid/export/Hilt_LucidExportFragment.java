/*
 * Supplies the dependency-injection setup for the export dialog fragment. On attach it wraps the
 * host context and, on first demand, builds a per-fragment Hilt component. It then copies an
 * analytics object and an auth contract from the app-wide component into the fragment's fields.
 * The wrapper and the component manager are each created once and reused. getContext and the
 * layout inflater hand out the wrapped context.
 */
package com.quaranix.postit.feature.lucid.export;


import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;


import app.shape.IntentUtils;

import com.quaranix.postit.common.ui.BaseDialogFragment;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import android.content.ContextWrapper;

import app.di.AppComponent;
import app.di.FragmentComponent;


import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_LucidExportFragment extends BaseDialogFragment implements GeneratedComponentManager<Object> {

    public ContextWrapper contextWrapper;
    /**
     * When true, getContext returns the wrapper even while the superclass reports no context, for
     * example after detach.
     */
    public boolean contextWrapperReady;
    /**
     * Volatile so that the unlocked null check in generatedComponent sees a fully built manager
     * that another thread published.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    public Hilt_LucidExportFragment() {
        super();
    }

    /**
     * Builds the wrapper only the first time it is called. Later calls, including ones after a
     * reattach, keep the first wrapper and the first flag value.
     */
    public final void ensureContextWrapper() {
        if (contextWrapper == null) {
            Context existing = super.getContext();
            contextWrapper = FragmentComponentManager.createContextWrapper(existing, this);
            contextWrapperReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: once the manager exists the lock is skipped, and the second
        // check inside the lock stops two threads from each creating one.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // Returns null like the super implementation while not attached, unless contextWrapperReady
        // is set. Otherwise, returns the wrapped context.
        if (super.getContext() == null && !contextWrapperReady) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's factory handles this fragment's view models, with the superclass default factory
        // passed in as the fallback.
        return DefaultViewModelFactories.getFragmentFactory(
                this, super.getDefaultViewModelProviderFactory());
    }

    public final void inject() {
        if (!injected) {
            // Set before any dependency is resolved, so a nested or repeated call assigns nothing
            // a second time.
            injected = true;
            FragmentComponent component = (FragmentComponent) generatedComponent();
            // The cast throws unless this object is a LucidExportFragment, so that is the one
            // subclass this base supports.
            LucidExportFragment fragment = (LucidExportFragment) this;
            AppComponent singletonC =
                    ((FragmentComponent) component)
                            .singletonComponent;
            fragment.analytics = singletonC.analyticsProvider.get();
            fragment.lucidAuthContract = singletonC.lucidAuthContractProvider.get();
        }
    }

    @Override
    public final void onAttach(Context context) {
        // In androidx, super.onAttach(context) itself calls onAttach(Activity) when the host is an
        // activity. That overload's body therefore runs first, and the injected flag makes the
        // inject call here a no-op.
        super.onAttach(context);
        ensureContextWrapper();
        inject();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(
            Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = contextWrapper;
        // Any wrapper left from an earlier attach must belong to this same activity, because
        // ensureContextWrapper will not replace it.
        IntentUtils.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        inject();
    }

}
