package com.quaranix.postit.feature.trello.export;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.analytics.SharingAnalytics;

import auth.TrelloAuthenticationContract;

import com.quaranix.postit.common.ui.BottomSheetFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.n_2;

import app.di.AppComponent;
import app.di.FragmentComponent;

import app.shape.h_2;

import g8.c_2;

import app.sync.ImageProcessor;

import trelloexport.TrelloExportFragment_GeneratedInjector;

/**
 * Sets up the injection context for TrelloExportFragment. The component is created lazily and
 * injection runs once, on the first attach.
 */
abstract class Hilt_TrelloExportFragment extends BottomSheetFragment implements bm.b_2 {
  public n_2 contextWrapper;

  public boolean contextInitialized;

  public volatile FragmentComponentManager componentManager;

  public boolean injected;

  public final Object lock;

  /**
   * The lock must exist before generatedComponent can be called.
   */
  public Hilt_TrelloExportFragment() {
    super("TrelloExportFragment");
    lock = new Object();
    injected = false;
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // The inflater is cloned over a wrapper context so inflated views see the fragment's
    // component.
    return inflater.cloneInContext(new n_2(inflater, this));
  }

  @Override
  public final Object generatedComponent() {
    // Double-checked locking. The field is volatile so a second thread sees a fully built manager
    // and two managers are never made.
    if (componentManager == null) {
      synchronized (lock) {
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager.generatedComponent();
  }

  @Override
  public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return c_2.w(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final Context getContext() {
    // Before attach, with no wrapper set up, this returns null rather than creating a wrapper
    // around a null context.
    if (super.getContext() == null && !contextInitialized) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    // A fragment re-attached to a different activity would keep a wrapper around the old one, so
    // that case fails here.
    h_2.n(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureContextWrapper();
    inject();
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    ensureContextWrapper();
    inject();
  }

  public final void ensureContextWrapper() {
    if (contextWrapper == null) {
      // Built once. Later attaches reuse it, which is why the check in onAttach(Activity) is
      // needed.
      contextWrapper = new n_2(super.getContext(), this);
      contextInitialized = cn.a_2.v(super.getContext());
    }
  }

  public final void inject() {
    // The flag is set before the fields are filled, so a second attach never injects again.
    if (!injected) {
      injected = true;
      // The component must be a FragmentComponent, since the cast below reads its
      // singletonComponent.
      TrelloExportFragment_GeneratedInjector injector = (TrelloExportFragment_GeneratedInjector) generatedComponent();
      TrelloExportFragment trelloexportfragment = (TrelloExportFragment) this;
      AppComponent appcomponent = ((FragmentComponent) injector).singletonComponent;
      trelloexportfragment.scope = (SharingAnalytics) appcomponent.sharingAnalyticsProvider.get();
      trelloexportfragment.imageLoader = (ImageProcessor) appcomponent.imageProcessorProvider.get();
      trelloexportfragment.navigationHelper = (TrelloAuthenticationContract) appcomponent.trelloAuthenticationContractProvider.get();
    }
  }
}
