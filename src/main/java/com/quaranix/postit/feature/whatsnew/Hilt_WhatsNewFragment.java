package com.quaranix.postit.feature.whatsnew;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.analytics.SharingAnalytics;

import bm.b_2;

import cn.a_2;

import com.quaranix.postit.R;
import com.quaranix.postit.common.ui.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.n_2;

import app.di.AppComponent;
import app.di.FragmentComponent;

import app.shape.h_2;

import g8.c_2;

import app.integration.miro.MiroExportFragmentFactory;

import whatsnew.WhatsNewFragment_GeneratedInjector;

/**
 * Sets up the injection context for WhatsNewFragment. The component is created lazily and
 * injection runs once, on the first attach.
 */
abstract class Hilt_WhatsNewFragment extends BaseFragment implements b_2 {
  public n_2 contextWrapper;

  public boolean contextInitialized;

  public volatile FragmentComponentManager componentManager;

  public boolean injected;

  public final Object lock;

  public Hilt_WhatsNewFragment() {
    super("WhatsNew-View", R.layout.fragment_whats_new);
    lock = new Object();
    injected = false;
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // This uses getLayoutInflater, not super.onGetLayoutInflater, before cloning over the wrapper
    // context.
    LayoutInflater layoutInflater = getLayoutInflater(savedInstanceState);
    return layoutInflater.cloneInContext(new n_2(layoutInflater, this));
  }

  @Override
  public final Object generatedComponent() {
    // Double-checked locking on a volatile field so only one manager is ever built.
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
    // Returns null until the fragment is attached or a wrapper exists.
    if (super.getContext() == null && !contextInitialized) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    // Fails when the fragment is re-attached to another activity while still holding the old
    // wrapper.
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
      contextWrapper = new n_2(super.getContext(), this);
      // Records whether the wrapped context passed cn.a_2.v; getContext relies on this flag before
      // attach.
      contextInitialized = a_2.v(super.getContext());
    }
  }

  public final void inject() {
    // Runs once; injected is set first, so a repeated onAttach leaves the fields alone.
    if (!injected) {
      injected = true;
      WhatsNewFragment_GeneratedInjector injector = (WhatsNewFragment_GeneratedInjector) generatedComponent();
      WhatsNewFragment whatsnewfragment = (WhatsNewFragment) this;
      AppComponent appcomponent = ((FragmentComponent) injector).singletonComponent;
      whatsnewfragment.analytics = (SharingAnalytics) appcomponent.sharingAnalyticsProvider.get();
      // The exportFactory value is fetched here but never stored.
      MiroExportFragmentFactory exportFactory = (MiroExportFragmentFactory) appcomponent.miroExportFragmentFactoryProvider.get();
      // Moshi and appInfo get provider handles through cm.b_2.a, not values resolved at injection
      // time.
      whatsnewfragment.moshi = cm.b_2.a(appcomponent.moshiProvider);
      whatsnewfragment.appInfo = cm.b_2.a(appcomponent.appInfoProvider);
    }
  }
}
