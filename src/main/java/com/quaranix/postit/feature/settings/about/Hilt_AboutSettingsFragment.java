package com.quaranix.postit.feature.settings.about;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import component.GeneratedComponentOwner;

import app.analytics.SharingAnalytics;

import appinfo.AppInfo;

import app.di.AppComponent;
import app.di.FragmentComponent;

import settingsdi.AboutSettingsFragment_GeneratedInjector;

import viewmodelfactory.Await;

import legal.LegalPages;

import licenses.OpenSourceLicenses;

import support.SupportContact;

import precondition.StateChecks;

import util.MathUtils;

import com.quaranix.postit.feature.settings.common.BaseSettingsFragment;
import com.quaranix.postit.persistence.settings.SettingsRepository;

import dagger.hilt.android.internal.managers.j_2;
import dagger.hilt.android.internal.managers.n_2;

/**
 * Base for AboutSettingsFragment holding the component manager, wrapped context and one-time
 * injection; fields are public here.
 */
abstract class Hilt_AboutSettingsFragment extends BaseSettingsFragment implements GeneratedComponentOwner {
  public n_2 componentContext;

  public boolean disableGetContextFix;

  public volatile j_2 componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_AboutSettingsFragment() {
    super("Settings-About-View");
  }

  // Creates the component manager once, using double-checked locking.
  @Override
  public final Object generatedComponent() {
    // Volatile field plus a second check under the lock makes concurrent callers share a single
    // manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new j_2(this);
        }
      }
    }
    return componentManager.generatedComponent();
  }

  @Override
  public final Context getContext() {
    // While detached and before any wrapper decided otherwise, report no context rather than
    // building a wrapper around a null base.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @Override
  public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return Await.wrapFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final void initializeComponentContext() {
    if (componentContext == null) {
      n_2 componentWrapper;
      Context superContext = super.getContext();
      componentWrapper = new n_2(superContext, this);
      componentContext = componentWrapper;
      // Read after the wrapper is stored, so the null check in getContext() uses the value for the
      // first attached context.
      disableGetContextFix = MathUtils.needsContextFix(super.getContext());
    }
  }

  public final void inject() {
    if (!injected) {
      // The flag is set before resolving dependencies, so a repeated attach never injects again.
      injected = true;
      AboutSettingsFragment_GeneratedInjector injector = ((AboutSettingsFragment_GeneratedInjector) generatedComponent())
      ;
      AboutSettingsFragment fragment = (AboutSettingsFragment) this;
      // Dependencies come straight from the app component's providers rather than a members
      // injector; each get() is called once per injection.
      AppComponent appComponent = ((FragmentComponent) injector).appComponent;
      fragment.analytics = (SharingAnalytics) appComponent.analyticsProvider.get();
      fragment.settingsRepository = (SettingsRepository) appComponent.settingsRepositoryProvider.get();
      fragment.appInfo = (AppInfo) appComponent.appInfoProvider.get();
      fragment.legalPages = (LegalPages) appComponent.legalPagesProvider.get();
      fragment.openSourceLicenses = (OpenSourceLicenses) appComponent.openSourceLicensesProvider.get();
      fragment.supportContact = (SupportContact) appComponent.supportContactProvider.get();
    }
  }

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    n_2 wrapper = componentContext;
    // A retained fragment re-attached to a different activity would keep a wrapper around the old
    // one; this check fails instead.
    StateChecks.check(wrapper == null || j_2.b(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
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
    // The clone carries the component wrapper so views inflated here resolve against this
    // fragment's context.
    return inflater.cloneInContext(new n_2(inflater, this));
  }
}
