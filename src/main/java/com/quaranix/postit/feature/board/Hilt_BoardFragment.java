/*
 * Adds Hilt injection to a base fragment. On attach, onPrepareActivityContext builds a context
 * wrapper bound to the fragment once, and inject fills the concrete BoardFragment: analytics,
 * settings, app shortcuts and the OCR result dialog contract from the singleton component, a view
 * factory from the fragment component and a navigator from the activity component. The capture and
 * capture preview contracts and the preview error dialog factory are created directly, fresh for
 * each fragment instance. getContext and inflated views are handed wrappers tied to this fragment.
 */
package com.quaranix.postit.feature.board;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.shape.IntentUtils;

import com.quaranix.postit.common.ui.BaseFragment;
import com.quaranix.postit.common.ui.contracts.CapturePreviewContract;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import app.di.AppComponent;
import app.di.FragmentComponent;

import app.callbacks.CaptureContract;

import factory.BoardViewFactory;

import dagger.hilt.android.flags.FragmentGetContextFix;

import app.ui2.AppNavigator;


import app.capture4.AlertDialogFragmentFactory;



import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_BoardFragment extends BaseFragment implements GeneratedComponentManager<Object> {
    public ContextWrapper componentContext;
    /**
     * Created lazily in generatedComponent; volatile so its publication under componentLock is
     * visible to unlocked readers.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock;
    public boolean injected;
    // When set, getContext() keeps returning the wrapper after the fragment is detached.
    public boolean componentContextInjected;

    public Hilt_BoardFragment() {
        super("Board-View", 0);
        this.componentLock = new Object();
        this.injected = false;
    }

    @Override
    public final Object generatedComponent() {
        // Only the first caller, under the lock, constructs the manager; later callers return
        // without locking.
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    public final void onPrepareActivityContext() {
        // Guarded by null, so later calls keep the first wrapper and the fix flag read at that
        // time.
        if (this.componentContext == null) {
            this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.componentContextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        // With the flag false, a detached fragment reports no context; with it true, the wrapper
        // built at attach is still returned.
        if (super.getContext() == null && !this.componentContextInjected) {
            return null;
        }
        onPrepareActivityContext();
        return this.componentContext;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory localDefaultFactory = super.getDefaultViewModelProviderFactory();
        return DefaultViewModelFactories.getFragmentFactory(this, localDefaultFactory);
    }

    public final void inject() {
        if (!this.injected) {
            // Set first, so a second inject call from the other attach overload changes nothing.
            this.injected = true;
            BoardFragment fragment = (BoardFragment) this;
            FragmentComponent fragmentComponent = (FragmentComponent) generatedComponent();
            AppComponent appComponent = fragmentComponent.singletonComponent;
            fragment.analytics = appComponent.analyticsProvider.get();
            // Unlike the fields around it, this provider belongs to the fragment component rather
            // than the singleton one.
            fragment.viewFactory = (BoardViewFactory) fragmentComponent.providerHolderOneProvider.get();
            fragment.navigator = (AppNavigator) fragmentComponent.activityComponent.appNavigatorProvider.get();
            fragment.settingsRepository = appComponent.settingsRepositoryProvider.get();
            fragment.appShortcuts = appComponent.appShortcutsProvider.get();
            // The capture screen's contract (CaptureActivity.contract).
            fragment.captureContract = new CaptureContract();
            // The capture preview screen's contract (CapturePreviewActivity.launcher).
            fragment.capturePreviewContract = new CapturePreviewContract();
            fragment.ocrResultDialogContract = appComponent.ocrErrorDialogScreenProvider.get();
            // Like the two contracts above, this is a new object per injection, not one from a
            // provider.
            fragment.capturePreviewErrorDialogContract = new AlertDialogFragmentFactory();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        onPrepareActivityContext();
        inject();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater localInflater = getLayoutInflater(savedInstanceState);
        return localInflater.cloneInContext(FragmentComponentManager.createContextWrapper(localInflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // A wrapper kept from an earlier attach to a different activity fails this check.
        IntentUtils.checkState(this.componentContext == null || FragmentComponentManager.findActivity(this.componentContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        onPrepareActivityContext();
        inject();
    }
}
