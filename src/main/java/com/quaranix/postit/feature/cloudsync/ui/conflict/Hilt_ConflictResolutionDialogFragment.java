/*
 * Serves as the injecting base for ConflictResolutionDialogFragment, and hands the whole subclass
 * to the fragment component's own inject method instead of setting fields here. On the first
 * attach it builds a context wrapper that carries the fragment and checks that any later attach
 * uses the same activity. The component is created lazily under a lock. The injected flag makes
 * injection a one-time step for each instance.
 */
package com.quaranix.postit.feature.cloudsync.ui.conflict;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;

import com.quaranix.postit.common.ui.BaseDialogFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import app.shape.IntentUtils;

import cloudsync.conflict.ConflictResolutionDialogFragmentComponent;

public abstract class Hilt_ConflictResolutionDialogFragment extends BaseDialogFragment implements GeneratedComponentManager<Object> {
    // Context wrapper that carries this fragment for the generated component.
    public ContextWrapper fragmentComponentManager;
    /**
     * Copied from FragmentGetContextFix on the first init; when true, getContext may proceed before
     * attach.
     */
    public boolean disableGetContextFix;

    // Generated Component holder.
    public volatile FragmentComponentManager componentManager;
    // Lock for generatedComponent to avoid creating multiple components.
    public final Object componentManagerLock = new Object();
    /**
     * Flipped to true before the component's inject method runs, so both onAttach overloads firing
     * in one attach still inject only once.
     */
    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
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
     * Called from getContext and from both onAttach overloads; whichever runs first builds the
     * wrapper from the current host context and reads the context-fix flag for that same context.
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
            // Before the first attach, the flag is still false, so this branch is taken and
            // callers get null instead of a wrapper around a null base.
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
        // A second attach to the same activity passes, because findActivity on the kept wrapper
        // returns that activity; a different activity makes the condition false.
        IntentUtils.checkState(
                hasValidParentContext,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        initComponentManager();
        inject();
    }

    @Override
    public final void onAttach(Context context) {
        // The androidx superclass forwards to onAttach(Activity) when the host has an activity, so
        // this initComponentManager call may find the wrapper already built.
        super.onAttach(context);
        initComponentManager();
        inject();
    }

    /**
     * generatedComponent returns Object, so the component is cast to its generated interface and
     * the fragment to its subclass before the member injection call.
     */
    private void inject() {
        if (!injected) {
            injected = true;
            ((ConflictResolutionDialogFragmentComponent) generatedComponent()).injectConflictResolutionDialogFragment((ConflictResolutionDialogFragment) this);
        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    // Get inflater with component cloned inflater.
    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        // Starts from the inflater the dialog superclass produces; cloneInContext returns a new
        // inflater bound to a wrapper carrying this fragment, and the original is left unchanged.
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }
}
