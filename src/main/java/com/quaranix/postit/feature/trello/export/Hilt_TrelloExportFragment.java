/*
 * Hilt base class for the Trello export bottom sheet. On attach it first wraps the fragment's
 * context, then injects the scope, navigation helper and image loader once from the singleton
 * component. The fragment component is created lazily with double-checked locking and kept in
 * componentManager. getContext and the layout inflater both go through wrappers tied to this
 * fragment. inject casts this to TrelloExportFragment, so any other subclass fails at attach.
 */
package com.quaranix.postit.feature.trello.export;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;


import app.shape.IntentUtils;

import com.quaranix.postit.common.ui.BottomSheetFragment;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.internal.managers.FragmentComponentManager;


import app.di.AppComponent;
import app.di.FragmentComponent;

import dagger.hilt.android.flags.FragmentGetContextFix;



import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/**
 * Hilt base for the Trello export screen: it lazily builds the fragment component and injects
 * fields once on first attach.
 */
public abstract class Hilt_TrelloExportFragment extends BottomSheetFragment implements GeneratedComponentManager<Object> {
    public ContextWrapper componentContext;
    /**
     * volatile so that the unlocked first null check in generatedComponent sees a fully built
     * manager published by another thread.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock;
    /**
     * Both onAttach overloads call inject, and this flag makes sure the fields are assigned only
     * on the first attach.
     */
    public boolean injected;
    // When set, getContext() keeps returning the wrapper after the fragment is detached.
    public boolean componentContextInjected;

    public Hilt_TrelloExportFragment() {
        super("TrelloExportFragment");
        this.componentLock = new Object();
        this.injected = false;
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the lock is taken only while the manager is still null, and the
        // second check stops two threads from each building one.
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
        if (this.componentContext == null) {
            this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.componentContextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        // Before attach, super.getContext() is null, so this returns null unless the flag keeps
        // the wrapper available after detach.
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
            Object injector = generatedComponent();
            TrelloExportFragment fragment = (TrelloExportFragment) this;
            // Each binding is read through the fragment component's singletonComponent field and
            // fetched once, at the first attach.
            AppComponent appComponent = ((FragmentComponent) injector).singletonComponent;
            fragment.scope = appComponent.analyticsProvider.get();
            fragment.navigationHelper = appComponent.trelloAuthenticationContractProvider.get();
            fragment.imageLoader = appComponent.imageRepositoryProvider.get();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        initializeComponentContext();
        inject();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater localInflater = super.onGetLayoutInflater(savedInstanceState);
        // Clones the inflater inside a wrapper tied to this fragment, so views inflated from it
        // can reach Hilt's components.
        return localInflater.cloneInContext(FragmentComponentManager.createContextWrapper(localInflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Once componentContext is set, attaching to a different activity fails this check,
        // because the wrapper still points at the first activity.
        IntentUtils.checkState(this.componentContext == null || FragmentComponentManager.findActivity(this.componentContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initializeComponentContext();
        inject();
    }
}
