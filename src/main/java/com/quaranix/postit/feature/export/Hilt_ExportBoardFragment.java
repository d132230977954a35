/*
 * Serves as the injecting base for ExportBoardFragment. On attach it wraps the host context with
 * this fragment, checks that a repeat attach stays on the same activity, and then fills nine
 * subclass fields once. All nine come from providers on the singleton part of a fragment component
 * that is created lazily. getContext returns the wrapper instead of the raw host context once the
 * fragment is attached. The order is fixed: onAttach, then initComponentManager, then inject, then
 * generatedComponent. The shared fields fragmentComponentManager, componentManager and injected
 * hold the state between these calls.
 */
package com.quaranix.postit.feature.export;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;


import dagger.hilt.internal.GeneratedComponentManager;

import com.quaranix.postit.common.ui.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import app.shape.IntentUtils;


import app.di.FragmentComponent;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;








import dagger.hilt.android.flags.FragmentGetContextFix;

/**
 * Base class for ExportBoardFragment; it builds the component lazily and fills its fields once
 * from the singleton component.
 */
public abstract class Hilt_ExportBoardFragment extends BaseFragment implements GeneratedComponentManager<Object> {
    // Context wrapper that carries this fragment for the generated component.
    public ContextWrapper fragmentComponentManager;
    /**
     * Taken from FragmentGetContextFix when the wrapper is first built; when true, the early null
     * return in getContext is skipped.
     */
    public boolean disableGetContextFix;

    // Generated Component holder.
    public volatile FragmentComponentManager componentManager;
    // Lock for generatedComponent to avoid creating multiple components.
    public final Object componentManagerLock = new Object();
    /**
     * Guards inject; set to true before the first field is assigned and never cleared here, so the
     * subclass fields are assigned at most once per instance.
     */
    public boolean injected = false;

    /**
     * Passes a fixed label and 0 to BaseFragment, so every instance starts with the same pair.
     */
    public Hilt_ExportBoardFragment() {
        super("Sharing-View", 0);
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: after the first creation this null test skips the lock, and the
        // repeated test inside the lock keeps two threads that both saw null from each creating a
        // manager.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    public final void initComponentManager() {
        if (fragmentComponentManager == null) {
            fragmentComponentManager = FragmentComponentManager.createContextWrapper(
                    super.getContext(), this);
            // The flag is read only here, alongside the wrapper, so it reflects the host context
            // present on first init.
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        // Not attached yet and the getContext fix is not disabled.
        if (super.getContext() == null && !disableGetContextFix) {
            // Example: getContext called before attach sees a null base and a false flag, returns
            // here, and leaves fragmentComponentManager null, so the first onAttach still finds no
            // wrapper.
            return null;
        }
        initComponentManager();
        return fragmentComponentManager;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Captured before initComponentManager, so it is null exactly on this instance's first
        // attach and the check below passes without comparing activities.
        ContextWrapper wrappedContext = fragmentComponentManager;
        // A retained fragment would be attached again to a different activity.
        boolean hasValidParentContext =
                wrappedContext == null
                        || FragmentComponentManager.findActivity(wrappedContext) == activity;
        IntentUtils.checkState(
                hasValidParentContext,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        initComponentManager();
        inject();
    }

    @Override
    public final void onAttach(Context context) {
        // The androidx Fragment.onAttach(Context) calls onAttach(Activity) when an activity hosts
        // the fragment, so the other overload can inject first; the injected flag then makes this
        // call a no-op.
        super.onAttach(context);
        initComponentManager();
        inject();
    }

    public final void inject() {
        if (!injected) {
            injected = true;
            // The cast is needed because generatedComponent returns Object; all nine providers
            // below are read through its singletonComponent field.
            FragmentComponent component = (FragmentComponent) generatedComponent();
            // One cast to the subclass is reused for every assignment; it assumes this instance is
            // an ExportBoardFragment.
            ExportBoardFragment fragment = (ExportBoardFragment) this;
            fragment.analytics = component.singletonComponent.analyticsProvider.get();
            fragment.syncController = component.singletonComponent.syncControllerProvider.get();
            fragment.accountsRepository = component.singletonComponent.accountsRepositoryProvider.get();
            fragment.shareIntentContract = component.singletonComponent.shareIntentContractProvider.get();
            fragment.trelloAuthenticationContract = component.singletonComponent.trelloAuthenticationContractProvider.get();
            fragment.ocrErrorDialogScreen = component.singletonComponent.ocrErrorDialogScreenProvider.get();
            fragment.trelloExportContract = component.singletonComponent.trelloExportContractProvider.get();
            fragment.lucidExportFragmentFactory = component.singletonComponent.lucidExportFragmentFactoryProvider.get();
            fragment.miroExportFragmentFactory = component.singletonComponent.miroExportFragmentFactoryProvider.get();
        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The factory from the superclass is passed to DefaultViewModelFactories together with
        // this fragment, and the result becomes the default for view models requested without an
        // explicit factory.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    // Get inflater with component cloned inflater.
    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        final LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        // cloneInContext gives a new inflater bound to a wrapper that carries this fragment, so
        // only views inflated through the returned inflater see that wrapper.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }
}
