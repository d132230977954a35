package com.quaranix.postit.feature.settings.developer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import components.GeneratedComponentOwner;

import com.quaranix.postit.feature.settings.common.compose.BaseComposeSettingsFragment;
import com.quaranix.postit.feature.surveys.SurveysRepository;
import com.quaranix.postit.persistence.settings.SettingsRepository;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import checks.Preconditions;

import debugmenu.SurveyResultsDeveloperSettingsFragment_GeneratedInjector;

import app.di.AppComponent;
import app.di.FragmentComponent;

import util.Await;

import math.MathUtils;

import app.analytics.SharingAnalytics;

/**
 * Base for the survey results developer screen; it adds the surveys repository to the shared
 * settings fields.
 */
abstract class Hilt_SurveyResultsDeveloperSettingsFragment extends BaseComposeSettingsFragment implements GeneratedComponentOwner {
    public ViewComponentManager.FragmentContextWrapper componentManager;
    public boolean contextInjected;
    public volatile FragmentComponentManager generatedComponentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_SurveyResultsDeveloperSettingsFragment() {
        super(null, 0);
    }

    /**
     * Creates the context wrapper once; later attaches reuse it.
     */
    public final void ensureComponentManager() {
        if (componentManager == null) {
            componentManager = new ViewComponentManager.FragmentContextWrapper(super.getContext(), this);
            contextInjected = MathUtils.hasHiltContext(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        // Locking happens only until the manager exists; the recheck inside prevents a duplicate.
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
        // Gives null when detached, so callers must handle a missing context.
        if (super.getContext() == null && !contextInjected) {
            return null;
        }
        ensureComponentManager();
        return componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return Await.wrapViewModelFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * The injected flag is set first, so repeated attach calls never reassign the fields.
     */
    public final void inject() {
        if (!injected) {
            injected = true;
            SurveyResultsDeveloperSettingsFragment_GeneratedInjector injector = (SurveyResultsDeveloperSettingsFragment_GeneratedInjector) generatedComponent();
            SurveyResultsDeveloperSettingsFragment fragment = (SurveyResultsDeveloperSettingsFragment) this;
            AppComponent appComponent = ((FragmentComponent) injector).appComponent;
            fragment.analytics = (SharingAnalytics) appComponent.sharingAnalyticsProvider.get();
            fragment.settingsRepository = (SettingsRepository) appComponent.settingsRepositoryProvider.get();
            fragment.surveysRepository = (SurveysRepository) appComponent.surveysRepositoryProvider.get();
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
        return inflater.cloneInContext(new ViewComponentManager.FragmentContextWrapper(inflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // A retained instance moved to a new activity is rejected here, because its wrapper still
        // holds the old activity.
        Preconditions.checkState(componentManager == null
                || FragmentComponentManager.findActivity(componentManager) == activity, "onAttach called multiple times with different Context! "
                + "Hilt Fragments should not be retained.");
        ensureComponentManager();
        inject();
    }
}
