/*
 * Injects the survey results developer screen once it is attached and gives it a context bound to
 * the fragment. Either onAttach overload builds the context wrapper from the host a single time,
 * then sets analytics, settingsRepository and surveysRepository, each pulled from AppComponent
 * through the application. getContext and onGetLayoutInflater return wrappers tied to this
 * fragment, while generatedComponent builds its FragmentComponentManager only when first asked.
 */
package com.quaranix.postit.feature.settings.developer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

import com.quaranix.postit.feature.settings.common.compose.BaseComposeSettingsFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import app.shape.IntentUtils;


import app.di.AppComponent;





/**
 * Base for the survey results developer screen: fills its fields from the application's component.
 */
public abstract class Hilt_SurveyResultsDeveloperSettingsFragment extends BaseComposeSettingsFragment implements GeneratedComponentManager<Object> {
    /**
     * Made lazily by ensureComponentManager and never reset afterwards.
     */
    public ViewComponentManager.FragmentContextWrapper componentManager;
    /**
     * True means the get-context fix is off, so getContext returns the wrapper even when detached.
     */
    public boolean contextInjected;
    public volatile FragmentComponentManager generatedComponentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_SurveyResultsDeveloperSettingsFragment() {
        // The only constructor; it gives the base a fixed title and 0.
        super("Survey Results", 0);
    }

    public final void ensureComponentManager() {
        if (componentManager == null) {
            componentManager = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        if (generatedComponentManager == null) {
            synchronized (componentLock) {
                if (generatedComponentManager == null) {
                    generatedComponentManager = new FragmentComponentManager(this);
                }
            }
        }
        // By this point the field is non-null, created by this thread or another under
        // componentLock.
        return generatedComponentManager.generatedComponent();
    }

    @Override
    public final Context getContext() {
        if (super.getContext() == null && !contextInjected) {
            return null;
        }
        ensureComponentManager();
        return componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return super.getDefaultViewModelProviderFactory();
    }

    public final void inject() {
        if (!injected) {
            // Guarded because both attach overloads can call this during one attach.
            injected = true;
                        SurveyResultsDeveloperSettingsFragment fragment = (SurveyResultsDeveloperSettingsFragment) this;
            // super.getContext() must be non-null, so this runs only after attach; the application
            // must expose an AppComponent.
            AppComponent appComponent = (AppComponent) ((GeneratedComponentManager<?>) super.getContext().getApplicationContext()).generatedComponent();
            fragment.analytics = appComponent.analyticsProvider.get();
            fragment.settingsRepository = appComponent.settingsRepositoryProvider.get();
            fragment.surveysRepository = appComponent.surveysRepositoryProvider.get();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentManager();
        inject();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        // Inflated views get a wrapper bound to this fragment as their context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Holds if no wrapper exists yet, or the one built earlier belongs to this activity.
        IntentUtils.checkState(componentManager == null
                || FragmentComponentManager.findActivity(componentManager) == activity, "onAttach called multiple times with different Context! "
                + "Hilt Fragments should not be retained.");
        ensureComponentManager();
        inject();
    }
}
