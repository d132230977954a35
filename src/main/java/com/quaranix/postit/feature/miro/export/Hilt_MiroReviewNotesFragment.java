/*
 * Prepares MiroReviewNotesFragment for Hilt. The first attach creates a fragment context wrapper,
 * and a lazily built component manager supplies the singleton component. The analytics and image
 * bindings are then assigned to the subclass once. getContext and the inflater both hand out the
 * wrapper, so views resolve against this fragment's component. Every onAttach path runs
 * initComponentManager before inject, which needs the component to exist.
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
import dagger.hilt.android.internal.managers.ViewComponentManager;

import app.shape.IntentUtils;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_MiroReviewNotesFragment extends BaseFragment implements GeneratedComponentManager<Object> {
    /**
     * Typed as the fragment wrapper class itself, so initComponentManager has to cast what
     * createContextWrapper returns.
     */
    public ViewComponentManager.FragmentContextWrapper componentManager;
    public boolean hasBaseContext;
    public volatile FragmentComponentManager componentHolder;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_MiroReviewNotesFragment() {
        super("MiroReviewNotesFragment", 0);
    }

    @Override
    public final Object generatedComponent() {
        // A lock-guarded second null check, together with the volatile field, ensures only one
        // FragmentComponentManager is created even with concurrent first calls.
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
        // Returns null while the fragment has no base context, unless the first attach recorded
        // the fix flag as disabled.
        if (super.getContext() == null && !hasBaseContext) {
            return null;
        }
        initComponentManager();
        return componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Injected view models become available by letting Hilt's fragment factory wrap the
        // default one.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void inject() {
        // The injected flag makes injection idempotent. onAttach(Context) in androidx also calls
        // onAttach(Activity) when there is a host activity, so inject is reached twice per attach.
        if (!injected) {
            injected = true;
            FragmentComponent component = (FragmentComponent) generatedComponent();
            // Fails with ClassCastException unless this object is a MiroReviewNotesFragment.
            MiroReviewNotesFragment fragment = (MiroReviewNotesFragment) this;
            AppComponent appComponent = component.singletonComponent;
            fragment.analytics = appComponent.analyticsProvider.get();
            // Each field is filled from its provider on the app-wide singleton component.
            fragment.imageProcessor = appComponent.imageRepositoryProvider.get();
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
        // The inflater is cloned with the fragment wrapper as its context, so inflated views can
        // obtain this fragment's component.
        LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    public final void initComponentManager() {
        if (componentManager == null) {
            // The cast succeeds only if createContextWrapper returns a FragmentContextWrapper; any
            // other ContextWrapper subtype throws ClassCastException.
            componentManager = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasBaseContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ViewComponentManager.FragmentContextWrapper componentManager = this.componentManager;
        // If a wrapper already exists, its activity must be the one now attaching; a retained
        // fragment moved to a new activity fails here.
        IntentUtils.checkState(componentManager == null || FragmentComponentManager.findActivity(componentManager) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initComponentManager();
        inject();
    }
}
