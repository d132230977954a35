/*
 * Wraps the host context for AccountDeleteConfirmationFragment, which must be the concrete
 * subclass because inject casts this to it. On attach it also fills the fragment's analytics field
 * from the application's AppComponent. The wrapper is built once and then served by getContext and
 * by the inflater clone, so the fragment and its views share one context. The component manager is
 * created lazily on the first generatedComponent call.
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

public abstract class Hilt_AccountDeleteConfirmationFragment extends BaseFragment
    implements GeneratedComponentManager<Object> {
  public ViewComponentManager.FragmentContextWrapper hiltContext;
  public boolean hasHiltContext;

  /**
   * Volatile so the unlocked null check in generatedComponent sees a fully built manager; creation
   * happens only under componentManagerLock.
   */
  public volatile FragmentComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_AccountDeleteConfirmationFragment() {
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
    // hasHiltContext is only set after hiltContext exists, so when the base context is null this
    // returns either null or the existing wrapper, and never wraps a null context.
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
    // On first attach wrapper is null and the check passes; on a later attach the wrapper's
    // activity must be the same instance, so a retained fragment moved to a new activity is
    // rejected.
    IntentUtils.checkState(
        wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
        "onAttach called multiple times with different Context! "
            + "Hilt Fragments should not be retained.");
    ensureHiltContext();
    inject();
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    ensureHiltContext();
    inject();
  }

  public final void inject() {
    // The flag is set first, so the second onAttach overload, or any repeat call, skips the lookup
    // and keeps the first analytics value.
    if (!injected) {
      injected = true;
      AccountDeleteConfirmationFragment fragment = (AccountDeleteConfirmationFragment) this;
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
