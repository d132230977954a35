/*
 * Injects ProductListingFragment's fields and wraps its Context at attach. Each onAttach overload
 * calls super.onAttach, then initializeComponentContext, which wraps the host context once, then
 * inject, which fills the fields from the application's AppComponent a single time. getContext and
 * onGetLayoutInflater hand out the wrapped context, and getDefaultViewModelProviderFactory builds
 * the view model from the same AppComponent.
 */
package com.quaranix.postit.feature.productlisting.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;

import app.di.AppComponent;
import appsupport.AppLocaleManager;
import coil.ImageLoader;

import com.quaranix.postit.common.ui.BaseFragment;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager.FragmentContextWrapper;
import dagger.hilt.internal.Preconditions;

public abstract class Hilt_ProductListingFragment extends BaseFragment implements GeneratedComponentManager<Object> {
    private ContextWrapper componentContext;

    /**
     * Stays false until the first initializeComponentContext, so before then getContext returns
     * null whenever the host context is null.
     */
    private boolean disableGetContextFix;

    private volatile FragmentComponentManager componentManager;

    private final Object componentManagerLock = new Object();

    private boolean injected = false;

    public Hilt_ProductListingFragment() {
        this("ProductListing", 0);
    }

    public Hilt_ProductListingFragment(String screenEvent) {
        super(screenEvent, 0);
    }
    public Hilt_ProductListingFragment(String screenEvent, int layoutId) {
        super(screenEvent, layoutId);
    }

    public GeneratedComponentManager<Object> componentManager() {
        return lazyComponentManager();
    }

    /**
     * lazyComponentManager calls this at most once per instance; any direct call builds a new
     * manager that is not stored.
     */
    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return lazyComponentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // With a null host context this returns null unless the flag read at setup disabled that
        // check; in that case it returns the wrapper kept from the first attach.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        initializeComponentContext();
        return componentContext;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The view model is built from the application's component (no view model component).
        AppComponent sc = (AppComponent) ((GeneratedComponentManager<?>) requireContext().getApplicationContext()).generatedComponent();
        return new ViewModelProvider.Factory() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(Class<T> modelClass) {
                // modelClass is ignored: every create call returns a new ProductListingViewModel
                // built from the current provider values, whatever class was requested.
                return (T) ProductListingViewModel_Factory.newInstance(sc.productRepositoryProvider.get(), sc.analyticsProvider.get());
            }
        };
    }

    private void initializeComponentContext() {
        if (componentContext == null) {
            ContextWrapper componentWrapper;
            Context superContext = super.getContext();
            componentWrapper = FragmentComponentManager.createContextWrapper(superContext, this);
            componentContext = componentWrapper;
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    // ===============================================
    // Implementation detail code.
    // ===============================================

    // Creates the component manager once, using double-checked locking.
    public final FragmentComponentManager lazyComponentManager() {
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
        if (!injected) {
            // Set first so that when one attach runs both onAttach overloads, the second call
            // skips injection.
            injected = true;
            // The fields come from the application's component (no fragment component is built).
            ProductListingFragment fragment = (ProductListingFragment) this;
            // Uses the raw host context, not the wrapper, so it depends on super.onAttach having
            // run first.
            AppComponent sc = (AppComponent) ((GeneratedComponentManager<?>) super.getContext().getApplicationContext()).generatedComponent();
            fragment.analytics = sc.analyticsProvider.get();
            // The locale helper and image loader go through the static MembersInjector helpers, in
            // the order injectMembers uses.
            ProductListingFragment_MembersInjector.injectLocaleHelper(fragment, (AppLocaleManager) sc.localeHelperProvider.get());
            ProductListingFragment_MembersInjector.injectImageLoader(fragment, (ImageLoader) sc.imageLoaderProvider.get());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = componentContext;
        // On first attach the wrapper is null and the check passes; on a later attach the kept
        // wrapper's activity must be the one passed in, or the check fails with this message.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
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
        // Views inflated for this fragment get an inflater cloned around a context wrapper tied to
        // this fragment, not the plain host inflater.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }
}
