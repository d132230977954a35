/*
 * Serves as the injecting base for CapturesFragment. On attach it wraps the host context in a
 * wrapper that carries this fragment and fills three of the subclass's fields once from the
 * singleton part of a fragment component that is built lazily. The calls run in a fixed order:
 * onAttach, then initComponentManager, then inject, which calls generatedComponent. The fields
 * fragmentComponentManager, componentManager and injected hold the state between these calls.
 */
package com.quaranix.postit.feature.captures;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import com.quaranix.postit.common.ui.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import app.shape.IntentUtils;

import app.di.FragmentComponent;

import app.analytics.SharingAnalytics;

import app.capture.detail.CaptureDetailsFragmentFactory;

import app.sync.ImageProcessor;


public abstract class Hilt_CapturesFragment extends BaseFragment implements GeneratedComponentManager<Object> {
    // Context wrapper that carries this fragment for the generated component.
    public ContextWrapper fragmentComponentManager;
    /**
     * Set from FragmentGetContextFix when the wrapper is first built; while it is true, getContext no
     * longer returns null before attach.
     */
    public boolean disableGetContextFix;

    // Generated Component holder.
    public volatile FragmentComponentManager componentManager;
    // Lock for generatedComponent to avoid creating multiple components.
    public final Object componentManagerLock = new Object();
    /**
     * Set before any field is filled, so a later call to inject, in the same attach or a later
     * one, does nothing; nothing here resets it.
     */
    public boolean injected = false;

    public Hilt_CapturesFragment() {
        super("Capture-ViewList", 0);
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the read without the lock skips locking once the manager exists,
        // and the second read inside the lock stops two threads that both saw null from each
        // building a manager; volatile makes the finished manager visible to other threads.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    /**
     * Builds the wrapper only once, so later calls keep the first context and context-fix flag.
     */
    public final void initComponentManager() {
        if (fragmentComponentManager == null) {
            fragmentComponentManager = FragmentComponentManager.createContextWrapper(
                    super.getContext(), this);
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        // Not attached yet and the getContext fix is not disabled.
        if (super.getContext() == null && !disableGetContextFix) {
            // Example: before any attach, super.getContext() is null and the flag still holds its
            // default of false, so null is returned and no wrapper is built.
            return null;
        }
        initComponentManager();
        return fragmentComponentManager;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrappedContext = fragmentComponentManager;
        // A retained fragment would be attached again to a different activity.
        boolean hasValidParentContext =
                wrappedContext == null
                        || FragmentComponentManager.findActivity(wrappedContext) == activity;
        // On the first attach wrappedContext is null and the check passes. On a later attach it
        // passes only when the activity found through the existing wrapper is the same object as
        // the new activity.
        IntentUtils.checkState(
                hasValidParentContext,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        initComponentManager();
        inject();
    }

    @Override
    public final void onAttach(Context context) {
        // In androidx Fragment, super.onAttach(context) calls onAttach(Activity) when the host has
        // an activity, so that overload may already have injected; the injected flag then turns
        // the call below into a no-op.
        super.onAttach(context);
        initComponentManager();
        inject();
    }

    public final void inject() {
        if (!injected) {
            injected = true;
            // Creating the component here means a field is never filled before the component
            // exists; each provider result is cast to its field's type.
            Object component = generatedComponent();
            ((CapturesFragment) this).analytics = (SharingAnalytics) ((FragmentComponent) component).singletonComponent.analyticsProvider.get();
            ((CapturesFragment) this).imageProcessor = (ImageProcessor) ((FragmentComponent) component).singletonComponent.imageRepositoryProvider.get();
            ((CapturesFragment) this).captureDetailsFragmentFactory = (CaptureDetailsFragmentFactory) ((FragmentComponent) component).singletonComponent.captureDetailsFragmentFactoryProvider.get();
        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    // Get inflater with component cloned inflater.
    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        final LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }
}
