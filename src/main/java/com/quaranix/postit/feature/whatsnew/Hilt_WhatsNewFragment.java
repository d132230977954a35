/*
 * Hilt base class for the what's-new screen, which passes a view name and its layout to
 * BaseFragment. On attach it wraps the context once, then injects analytics directly and Moshi and
 * app info as lazy handles. These come from the application's component, not from a fragment
 * component. componentManager is built lazily under a lock, but inject does not use it.
 */
package com.quaranix.postit.feature.whatsnew;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;


import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.Preconditions;

import com.quaranix.postit.R;
import com.quaranix.postit.common.ui.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager.FragmentContextWrapper;

import app.di.AppComponent;

public abstract class Hilt_WhatsNewFragment extends BaseFragment implements GeneratedComponentManager<Object> {
  public FragmentContextWrapper contextWrapper;

  /**
   * Set from FragmentGetContextFix when the wrapper is first built. When it is true, getContext
   * keeps returning the wrapper even after super.getContext() has become null.
   */
  public boolean contextInitialized;

  public volatile FragmentComponentManager componentManager;

  /**
   * Turns true on the first inject, so the second onAttach overload, which also calls inject, does
   * not assign the fields again.
   */
  public boolean injected;

  public final Object lock;

  public Hilt_WhatsNewFragment() {
    super("WhatsNew-View", R.layout.fragment_whats_new);
    lock = new Object();
    injected = false;
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater layoutInflater = getLayoutInflater(savedInstanceState);
    return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
  }

  @Override
  public final Object generatedComponent() {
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
    // No view models here and no fragment component yet: the default factory serves.
    return super.getDefaultViewModelProviderFactory();
  }

  @Override
  public final Context getContext() {
    if (super.getContext() == null && !contextInitialized) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    // Rejects reattachment to a different activity once contextWrapper exists, because the wrapper
    // stays bound to the first activity.
    Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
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
    // Built only once; later attaches reuse this wrapper and leave contextInitialized unchanged.
    if (contextWrapper == null) {
      contextWrapper = (FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextInitialized = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  public final void inject() {
    if (!injected) {
      injected = true;
      WhatsNewFragment whatsnewfragment = (WhatsNewFragment) this;
      // No fragment component yet: the bindings come from the application's component.
      AppComponent appcomponent = (AppComponent) ((GeneratedComponentManager<?>) super.getContext().getApplicationContext()).generatedComponent();
      whatsnewfragment.analytics = appcomponent.analyticsProvider.get();
      // Moshi and appInfo get lazy handles, not values resolved at injection time.
      whatsnewfragment.moshi = dagger.internal.DoubleCheck.lazy(appcomponent.moshiProvider);
      whatsnewfragment.appInfo = dagger.internal.DoubleCheck.lazy(appcomponent.appInfoProvider);
    }
  }
}
