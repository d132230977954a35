/*
 * Injects AboutSettingsFragment's fields and wraps its Context at attach, with all state public.
 * Each onAttach overload calls super.onAttach, then initializeComponentContext, then inject, which
 * sets three fields from the application's AppComponent and builds three fragment factories with
 * new. The component manager is created inline in generatedComponent, and the view model factory
 * is the inherited one.
 */
package com.quaranix.postit.feature.settings.about;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;



import app.di.AppComponent;



import app.eula.EulaFragmentFactory;

import app.settings.attributions.AttributionsFragmentFactory;

import app.screens.AnalyticsSettingsFragmentFactory;

import app.shape.IntentUtils;


import com.quaranix.postit.feature.settings.common.BaseSettingsFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

public abstract class Hilt_AboutSettingsFragment extends BaseSettingsFragment implements GeneratedComponentManager<Object> {
  public ViewComponentManager.FragmentContextWrapper componentContext;

  /**
   * False until initializeComponentContext runs, so until then getContext returns null for a null
   * host context.
   */
  public boolean disableGetContextFix;

  public volatile FragmentComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_AboutSettingsFragment() {
    super("Settings-About-View");
  }

  // Creates the component manager once, using double-checked locking.
  @Override
  public final Object generatedComponent() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager.generatedComponent();
  }

  @Override
  public final Context getContext() {
    // After setup, the flag read from the host decides whether a null host context still returns
    // the kept wrapper.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @Override
  public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return super.getDefaultViewModelProviderFactory();
  }

  public final void initializeComponentContext() {
    if (componentContext == null) {
      ViewComponentManager.FragmentContextWrapper componentWrapper;
      Context superContext = super.getContext();
      // The cast relies on createContextWrapper returning a FragmentContextWrapper for a fragment.
      componentWrapper = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(superContext, this);
      componentContext = componentWrapper;
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  public final void inject() {
    if (!injected) {
      // Set before the fields are filled, so a second onAttach call during the same attach does
      // nothing.
      injected = true;
      AboutSettingsFragment fragment = (AboutSettingsFragment) this;
      // Reads the raw host context, which is set only after super.onAttach, so inject must follow
      // it.
      AppComponent appComponent = (AppComponent) ((GeneratedComponentManager<?>) super.getContext().getApplicationContext()).generatedComponent();
      fragment.analytics = appComponent.analyticsProvider.get();
      fragment.settingsRepository = appComponent.settingsRepositoryProvider.get();
      fragment.appInfo = appComponent.appInfoProvider.get();
      // These three are built directly with new, so every injected fragment gets its own
      // instances.
      fragment.analyticsSettingsFragmentFactory = new AnalyticsSettingsFragmentFactory();
      fragment.attributionsFragmentFactory = new AttributionsFragmentFactory();
      fragment.eulaFragmentFactory = new EulaFragmentFactory();
    }
  }

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    ViewComponentManager.FragmentContextWrapper wrapper = componentContext;
    // Passes on first attach, when no wrapper exists yet, or when the kept wrapper belongs to the
    // same activity.
    IntentUtils.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }
  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }
  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = getLayoutInflater(savedInstanceState);
    // Views inflated for this fragment get an inflater whose context wraps the original inflater.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }
}
