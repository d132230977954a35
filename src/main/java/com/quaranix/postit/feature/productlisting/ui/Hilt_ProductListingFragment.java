package com.quaranix.postit.feature.productlisting.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import component.GeneratedComponentOwner;

import com.quaranix.postit.common.ui.BaseFragment;

import viewmodelfactory.Await;

import util.MathUtils;

import dagger.hilt.android.internal.managers.j_2;
import dagger.hilt.android.internal.managers.n_2;

import precondition.StateChecks;

/**
 * Base for ProductListingFragment that owns the component manager, the wrapped context and
 * one-time injection; the subclass cast in inject() assumes this is always a
 * ProductListingFragment.
 */
abstract class Hilt_ProductListingFragment extends BaseFragment implements GeneratedComponentOwner {
    private ContextWrapper componentContext;

    private boolean disableGetContextFix;

    private volatile j_2 componentManager;

    private final Object componentManagerLock = new Object();

    private boolean injected = false;

    public Hilt_ProductListingFragment(String screenEvent) {
        super(screenEvent, 0);
    }
    public Hilt_ProductListingFragment(String screenEvent, int layoutId) {
        super(screenEvent, layoutId);
    }

    public GeneratedComponentOwner componentManager() {
        return lazyComponentManager();
    }

    public j_2 createComponentManager() {
        return new j_2(this);
    }

    @Override
    public final Object generatedComponent() {
        return lazyComponentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // While detached and before any wrapper decided otherwise, report no context rather than
        // building a wrapper around a null base.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        initializeComponentContext();
        return componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return Await.wrapFactory(this, super.getDefaultViewModelProviderFactory());
    }

    private void initializeComponentContext() {
        if (componentContext == null) {
            ContextWrapper componentWrapper;
            Context superContext = super.getContext();
            componentWrapper = new n_2(superContext, this);
            componentContext = componentWrapper;
            // Read after the wrapper is stored, so the null check in getContext() uses the value
            // for the first attached context.
            disableGetContextFix = MathUtils.needsContextFix(super.getContext());
        }
    }

    // ===============================================
    // Implementation detail code.
    // ===============================================

    // Creates the component manager once, using double-checked locking.
    public final j_2 lazyComponentManager() {
        // Volatile field plus a second check under the lock makes concurrent callers share a
        // single manager.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public void inject() {
        // The flag is set before the component call, so a re-entrant or repeated attach never
        // injects twice.
        if (!injected) {
            injected = true;
            ProductListingFragment_GeneratedInjector injector = (ProductListingFragment_GeneratedInjector) generatedComponent();
            injector.injectProductListingFragment((ProductListingFragment) this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = componentContext;
        // A retained fragment re-attached to a different activity would keep a wrapper around the
        // old one; this check fails instead.
        StateChecks.check(wrapper == null || j_2.b(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

        initializeComponentContext();
        inject();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initializeComponentContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        // The clone carries the component wrapper so views inflated here resolve against this
        // fragment's context.
        return inflater.cloneInContext(new n_2(inflater, this));
    }
}
