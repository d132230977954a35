/*
 * Injects the theme settings screen's analytics and settings repository from the application's
 * AppComponent when it attaches, and wraps its host context for getContext and the layout
 * inflater. Unlike the other settings screens, its default view model factory is inherited
 * unchanged. The class is package-private, so only types in the theme package can extend it.
 */
package com.quaranix.postit.feature.settings.theme;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

import com.quaranix.postit.common.ui.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import app.shape.IntentUtils;

import app.di.AppComponent;




abstract class Hilt_ThemeSettingsFragment extends BaseFragment implements GeneratedComponentManager<Object> {
    /**
     * The wrapper getContext returns; null until the first attach calls ensureComponentManager.
     */
    public ViewComponentManager.FragmentContextWrapper componentManager;
    public boolean disableGetContextFix;
    public volatile FragmentComponentManager generatedComponentManager;
    public final Object componentManagerLock = new Object();
    /**
     * One-shot guard: each onAttach overload calls inject, but the fields are filled only on the
     * first call.
     */
    public boolean injected = false;

    public Hilt_ThemeSettingsFragment() {
        super("Settings-Theme-View", 0);
    }

    public final void ensureComponentManager() {
        if (this.componentManager == null) {
            this.componentManager = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        if (this.generatedComponentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.generatedComponentManager == null) {
                    // The manager is constructed once per fragment instance; later calls only ask
                    // it for its component.
                    this.generatedComponentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.generatedComponentManager.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // If the raw context is gone but the flag is set, the cached wrapper from the earlier
        // attach is still handed out.
        if (super.getContext() == null && !this.disableGetContextFix) {
            return null;
        }
        ensureComponentManager();
        return this.componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // No view models here and no fragment component yet: the default factory serves.
        return super.getDefaultViewModelProviderFactory();
    }

    public final void inject() {
        if (!this.injected) {
            this.injected = true;
            // ClassCastException unless this object is a ThemeSettingsFragment.
            ThemeSettingsFragment themeSettingsFragment = (ThemeSettingsFragment) this;
            // No fragment component yet: the bindings come from the application's component.
            AppComponent appComponent = (AppComponent) ((GeneratedComponentManager<?>) super.getContext().getApplicationContext()).generatedComponent();
            themeSettingsFragment.analytics = appComponent.analyticsProvider.get();
            themeSettingsFragment.settingsRepository = appComponent.settingsRepositoryProvider.get();
        }
    }

    @Override
    public final void onAttach(Context context) {
        // Base attach must finish before the raw context can be wrapped or read for injection.
        super.onAttach(context);
        ensureComponentManager();
        inject();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater layoutInflater = getLayoutInflater(bundle);
        // Views inflated from the clone carry a context wrapper that references this fragment.
        return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ViewComponentManager.FragmentContextWrapper viewComponentManager = this.componentManager;
        // True on the first attach or on a re-attach to the same activity; a different activity
        // yields false here.
        IntentUtils.checkState(viewComponentManager == null || FragmentComponentManager.findActivity(viewComponentManager) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureComponentManager();
        inject();
    }
}
