/*
 * Connects the surveys developer screen to the application's AppComponent and binds its context to
 * the fragment. On either onAttach overload the context wrapper is created once from the host,
 * then inject sets analytics, settingsRepository, surveysRepository and surveysContract, all from
 * AppComponent. getContext and onGetLayoutInflater hand out wrappers for this fragment, and
 * generatedComponent makes one FragmentComponentManager when first needed.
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





public abstract class Hilt_SurveysDeveloperSettingsFragment extends BaseComposeSettingsFragment implements GeneratedComponentManager<Object> {
    public ViewComponentManager.FragmentContextWrapper componentManager;
    public boolean contextInjected;
    /**
     * Volatile because generatedComponent reads it without the lock.
     */
    public volatile FragmentComponentManager generatedComponentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_SurveysDeveloperSettingsFragment() {
        // Fixed title and 0 go to the base; no other constructor exists.
        super("Surveys Developer Settings", 0);
    }

    public final void ensureComponentManager() {
        if (componentManager == null) {
            componentManager = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Evaluated once with the wrapper, from the same host context.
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
        return generatedComponentManager.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // Null only for a missing host context with the fix enabled; any other case builds or
        // reuses the wrapper.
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
        // A second call, as from the other attach overload, returns without touching the fields.
        if (!injected) {
            injected = true;
            SurveysDeveloperSettingsFragment fragment = (SurveysDeveloperSettingsFragment) this;
            // Fails while super.getContext() is null, so inject must follow attach; the cast
            // expects an AppComponent.
            AppComponent appComponent = (AppComponent) ((GeneratedComponentManager<?>) super.getContext().getApplicationContext()).generatedComponent();
            fragment.analytics = appComponent.analyticsProvider.get();
            fragment.settingsRepository = appComponent.settingsRepositoryProvider.get();
            fragment.surveysRepository = appComponent.surveysRepositoryProvider.get();
            // The contract comes from the application-wide component, like the repositories above.
            fragment.surveysContract = appComponent.surveysContractProvider.get();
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
        // Clones the base inflater around a fragment-bound wrapper, so inflated views see that
        // context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The wrapper keeps its first activity; the check holds only if this attach is for that
        // activity or no wrapper exists.
        IntentUtils.checkState(componentManager == null
                || FragmentComponentManager.findActivity(componentManager) == activity, "onAttach called multiple times with different Context! "
                + "Hilt Fragments should not be retained.");
        ensureComponentManager();
        inject();
    }
}
