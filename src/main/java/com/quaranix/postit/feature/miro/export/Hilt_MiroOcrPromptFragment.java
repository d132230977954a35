/*
 * Gives MiroOcrPromptFragment its Hilt dependencies. A fragment-bound context wrapper is built on
 * attach, and a component holder is created on first demand. The analytics and OCR error dialog
 * bindings are then written into the subclass exactly once. The wrapper is returned from
 * getContext and cloned into the layout inflater, so anything inflated here resolves against this
 * fragment's component. initComponentManager must run before inject, and both onAttach overloads
 * keep that order.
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


public abstract class Hilt_MiroOcrPromptFragment extends BaseFragment implements GeneratedComponentManager<Object> {
    /**
     * Stays null until a host context exists; once set, it is never replaced.
     */
    public ContextWrapper componentManager;
    public boolean hasBaseContext;
    public volatile FragmentComponentManager componentHolder;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_MiroOcrPromptFragment() {
        super("MiroOcrPromptFragment", 0);
    }

    @Override
    public final Object generatedComponent() {
        // The volatile read skips the lock after the first creation, and the second check inside
        // the lock stops two threads from each making a holder.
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
        // A null result is returned only while no wrapper-backed context can be given: either no
        // host context yet, or the fix flag was not recorded as disabled.
        if (super.getContext() == null && !hasBaseContext) {
            return null;
        }
        initComponentManager();
        return componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The default factory is delegated to through Hilt's fragment factory, so injected view
        // models resolve here.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void inject() {
        // Both onAttach overloads can run for one attach, because the androidx Context variant
        // forwards to the Activity variant when a host activity exists. This flag makes the second
        // call a no-op.
        if (!injected) {
            injected = true;
            FragmentComponent component = (FragmentComponent) generatedComponent();
            // Injection only works when the runtime class is MiroOcrPromptFragment; otherwise the
            // cast throws.
            MiroOcrPromptFragment fragment = (MiroOcrPromptFragment) this;
            AppComponent appComponent = component.singletonComponent;
            fragment.analytics = appComponent.analyticsProvider.get();
            fragment.ocrErrorDialogScreen = appComponent.ocrErrorDialogScreenProvider.get();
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
        // The inflater is cloned with a wrapper tied to this fragment, so inflated views see the
        // fragment's component and not only the activity's.
        LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    public final void initComponentManager() {
        if (componentManager == null) {
            componentManager = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // The flag is captured at the same moment as the wrapper, so it always reflects the
            // context present at the first attach.
            hasBaseContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper componentManager = this.componentManager;
        // Passes when no wrapper exists yet or when the wrapper wraps this same activity.
        // Reattaching to a new activity throws, because the retained wrapper would point at the
        // old one.
        IntentUtils.checkState(componentManager == null || FragmentComponentManager.findActivity(componentManager) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initComponentManager();
        inject();
    }
}
