/*
 * Hooks MiroSelectTeamFragment into Hilt. When the fragment attaches, a context wrapper bound to
 * it is created, and a lazily built component manager exposes the singleton component. Analytics,
 * image repository, image loader and Miro auth contract are then injected into the subclass once.
 * The same wrapper is returned from getContext and used by the cloned layout inflater. The wrapper
 * has to exist before inject, so both onAttach overloads call initComponentManager first.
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

import com.quaranix.postit.common.ui.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import android.content.ContextWrapper;

import app.shape.IntentUtils;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_MiroSelectTeamFragment extends BaseFragment implements GeneratedComponentManager<Object> {
    /**
     * Null until the first attach supplies a base context; after that it is reused for every
     * getContext call.
     */
    public ContextWrapper componentManager;
    public boolean hasBaseContext;
    public volatile FragmentComponentManager componentHolder;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_MiroSelectTeamFragment() {
        super("MiroSelectTeamFragment", 0);
    }

    @Override
    public final Object generatedComponent() {
        // The volatile field with a re-check under componentLock guarantees one holder per
        // fragment, even if two threads ask at the same time.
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
        // Without a base context this yields null, unless the fix flag captured at first attach
        // was set.
        if (super.getContext() == null && !hasBaseContext) {
            return null;
        }
        initComponentManager();
        return componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // View models that need injection are created through Hilt's fragment factory, which falls
        // back on the default factory passed in.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void inject() {
        // One attach can reach inject twice, since androidx's onAttach(Context) calls
        // onAttach(Activity) when an activity hosts the fragment. The flag stops the second run.
        if (!injected) {
            injected = true;
            FragmentComponent component = (FragmentComponent) generatedComponent();
            // The runtime class must be MiroSelectTeamFragment for this cast to succeed.
            MiroSelectTeamFragment fragment = (MiroSelectTeamFragment) this;
            AppComponent appComponent = component.singletonComponent;
            fragment.analytics = appComponent.analyticsProvider.get();
            fragment.imageProcessor = appComponent.imageRepositoryProvider.get();
            fragment.imageLoader = appComponent.imageLoaderProvider.get();
            // All four fields are filled before onAttach returns, so the subclass can use them
            // from then on.
            fragment.miroAuthContract = appComponent.miroAuthContractProvider.get();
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
        LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        // Views inflated here receive the fragment-bound wrapper, which gives them access to this
        // fragment's component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    public final void initComponentManager() {
        if (componentManager == null) {
            // Guarded by the null check, so the wrapper and the flag are computed only on the
            // first call that finds no wrapper.
            componentManager = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasBaseContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper componentManager = this.componentManager;
        // Rejects a second attach to a different activity, because the existing wrapper is tied to
        // the first one.
        IntentUtils.checkState(componentManager == null || FragmentComponentManager.findActivity(componentManager) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initComponentManager();
        inject();
    }
}
