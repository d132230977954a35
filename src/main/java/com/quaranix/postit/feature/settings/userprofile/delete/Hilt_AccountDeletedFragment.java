/*
 * Prepares AccountDeletedFragment, which must be the concrete subclass, for injection: on attach
 * it wraps the host context once and assigns the fragment's analytics from the application's
 * AppComponent. getContext returns that wrapper, and the layout inflater is cloned onto a wrapper
 * bound to this fragment. generatedComponent builds its FragmentComponentManager lazily, once,
 * under componentManagerLock.
 */
package com.quaranix.postit.feature.settings.userprofile.delete;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.shape.IntentUtils;

import com.quaranix.postit.common.ui.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

import app.di.AppComponent;

public abstract class Hilt_AccountDeletedFragment extends BaseFragment
    implements GeneratedComponentManager<Object> {
  /**
   * Non-null from the first attach on, and ensureHiltContext never replaces it, so a later attach
   * keeps the first host's wrapper; this is why onAttach checks the activity.
   */
  public ViewComponentManager.FragmentContextWrapper hiltContext;
  public boolean hasHiltContext;

  public volatile FragmentComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  /**
   * Survives detach, so a reattached instance is not injected again.
   */
  public boolean injected = false;

  public Hilt_AccountDeletedFragment() {
    super("AccountDeleteConfirmationFragment", 0);
  }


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

  public final void ensureHiltContext() {
    if (hiltContext == null) {
      hiltContext = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
      hasHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public final Context getContext() {
    // Before attach this returns null like a plain fragment; ensureHiltContext runs only when a
    // base context exists or the wrapper already does.
    if (super.getContext() == null && !hasHiltContext) {
      return null;
    }
    ensureHiltContext();
    return hiltContext;
  }

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    ViewComponentManager.FragmentContextWrapper wrapper = hiltContext;
    IntentUtils.checkState(
        wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
        "onAttach called multiple times with different Context! "
            + "Hilt Fragments should not be retained.");
    ensureHiltContext();
    // Both overloads can run during one attach; the flag in inject limits the analytics lookup to
    // the first.
    inject();
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    ensureHiltContext();
    inject();
  }

  public final void inject() {
    // Marking before the lookup makes every later call a no-op, so analytics is assigned once per
    // instance even across reattachment.
    if (!injected) {
      injected = true;
      AccountDeletedFragment fragment = (AccountDeletedFragment) this;
      AppComponent appComponent = (AppComponent) ((GeneratedComponentManager<?>) super.getContext().getApplicationContext()).generatedComponent();
      fragment.analytics = appComponent.analyticsProvider.get();
    }
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater result = getLayoutInflater(savedInstanceState);
    return result.cloneInContext(FragmentComponentManager.createContextWrapper(result, this));
  }

  @Override
  public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The screens share the account deletion screen's view model (AccountDeleteFragment's factory).
    return super.getDefaultViewModelProviderFactory();
  }
}
