/*
 * Connects the OCR explainer screen to Hilt through a lazily created component manager, a
 * fragment-aware context wrapper, and one-time injection into HowOcrWorksFragment on attach.
 * Analytics and the FAQ contract come from the application's singleton component. The config
 * factory and API helper are made fresh in inject instead of being taken from the graph.
 */
package com.quaranix.postit.feature.ocr;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.di.AppComponent;
import app.measurement.ApiHelper;
import app.measurement.ConfigFactory;
import app.shape.IntentUtils;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.GeneratedComponentManager;

import com.quaranix.postit.common.ui.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;



public abstract class Hilt_HowOcrWorksFragment extends BaseFragment implements GeneratedComponentManager<Object> {
  /**
   * Assigned at most once. The volatile write publishes it to threads that read it without taking
   * componentLock.
   */
  public volatile FragmentComponentManager componentManager;
  public final Object componentLock = new Object();
  public ViewComponentManager.FragmentContextWrapper contextWrapper;
  public boolean contextFixDisabled;

  public Hilt_HowOcrWorksFragment() {
    super("Ocr-About-View", 0);
  }

  /**
   * Idempotent: only the first call with a null wrapper builds it and reads the context-fix flag,
   * so later attaches reuse the first wrapper.
   */
  public final void initContext() {
    if (contextWrapper == null) {
      contextWrapper = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public final Context getContext() {
    // Returns null before the first attach. After detach, the result depends on the flag read when
    // the wrapper was built.
    if (super.getContext() == null && !contextFixDisabled) {
      return null;
    }
    initContext();
    return contextWrapper;
  }

  @Override
  public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return super.getDefaultViewModelProviderFactory();
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater baseInflater = getLayoutInflater(savedInstanceState);
    return baseInflater.cloneInContext(FragmentComponentManager.createContextWrapper(baseInflater, this));
  }

  @Override
  public final Object generatedComponent() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager.generatedComponent();
  }

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    // Captured before initContext so the check compares against a wrapper from a previous attach,
    // if there was one.
    ViewComponentManager.FragmentContextWrapper contextWrapper = this.contextWrapper;
    // Hilt Fragments should be attached to only one Context. If this fragment
    // was previously attached to a different Context, throw an exception.
    IntentUtils.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initContext();
    inject();
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    initContext();
    inject();
  }

  public final void inject() {
    // Guards against the double call made when onAttach(Context) forwards to onAttach(Activity),
    // and against any later re-attach.
    if (!injected) {
      injected = true;
      HowOcrWorksFragment fragment = (HowOcrWorksFragment) this;
      AppComponent appComponent = (AppComponent) ((GeneratedComponentManager<?>) super.getContext().getApplicationContext()).generatedComponent();
      fragment.analytics = appComponent.analyticsProvider.get();
      // Each injection makes new instances with fixed arguments instead of shared ones from the
      // component.
      fragment.configFactory = new ConfigFactory(20);
      fragment.apiHelper = new ApiHelper(14);
      fragment.faqContract = appComponent.faqContractProvider.get();
    }
  }

  public boolean injected = false;
}
