package com.quaranix.postit.feature.miro.export;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.di.AppComponent;
import app.di.FragmentComponent;
import app.miro.export.MiroExportFragmentComponent;

import bm.b_2;

import cn.a_2;

import com.quaranix.postit.common.ui.BaseDialogFragment;
import com.quaranix.postit.persistence.accounts.AccountsRepository;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import app.shape.h_2;

import g8.c_2;

abstract class Hilt_MiroExportFragment extends BaseDialogFragment implements b_2 {
    public ViewComponentManager.FragmentContextWrapper componentManager;
    public boolean hasBaseContext;
    public volatile FragmentComponentManager componentHolder;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_MiroExportFragment() {
    }

    public final void initComponentManager() {
        if (componentManager == null) {
            // Wraps the host context once, so getContext returns the same wrapper on every call
            // after attach.
            componentManager = new ViewComponentManager.FragmentContextWrapper(super.getContext(), this);
            // Recorded together with the wrapper; getContext reads it later to decide whether to
            // return null before attach.
            hasBaseContext = a_2.v(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the volatile field plus the lock ensure only one
        // FragmentComponentManager is created across threads.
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
        // Before attach there is no context yet, so this returns null and never builds a wrapper
        // around a null context.
        if (super.getContext() == null && !hasBaseContext) {
            return null;
        }
        initComponentManager();
        return componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return c_2.w(this, super.getDefaultViewModelProviderFactory());
    }

    public final void inject() {
        // The flag makes injection run only once, even though both onAttach overloads call it.
        if (!injected) {
            injected = true;
            MiroExportFragmentComponent component = (MiroExportFragmentComponent) generatedComponent();
            MiroExportFragment fragment = (MiroExportFragment) this;
            AppComponent appComponent = ((FragmentComponent) component).appComponent;
            // The analytics binding is resolved here but not kept by this fragment.
            appComponent.sharingAnalyticsProvider.get();
            fragment.accountsRepository = (AccountsRepository) appComponent.accountsRepositoryProvider.get();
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
        // The inflater is cloned with the Hilt wrapper so that views inflated here resolve their
        // dependencies through this fragment.
        return inflater.cloneInContext(new ViewComponentManager.FragmentContextWrapper(inflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ViewComponentManager.FragmentContextWrapper componentManager = this.componentManager;
        // Fails when the fragment is attached again to a different activity, because the stored
        // wrapper still points at the first one.
        h_2.n(componentManager == null || FragmentComponentManager.findActivity(componentManager) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        // The wrapper and injection are set up only after the reattach check above has passed.
        initComponentManager();
        inject();
    }
}
