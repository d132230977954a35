/*
 * Attaches AccountDeleteReasonFragment, the required concrete subclass, to the Hilt component
 * tree: the first attach wraps the host context and copies analytics from the application's
 * AppComponent into the fragment. Later getContext calls and the cloned layout inflater both reuse
 * that single wrapper. The FragmentComponentManager is built only when generatedComponent is first
 * called.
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

public abstract class Hilt_AccountDeleteReasonFragment extends BaseFragment
    implements GeneratedComponentManager<Object> {
  public ViewComponentManager.FragmentContextWrapper hiltContext;
  /**
   * Read from FragmentGetContextFix when the wrapper is made; when true, getContext keeps handing
   * out the wrapper after the base context goes null.
   */
  public boolean hasHiltContext;

  public volatile FragmentComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_AccountDeleteReasonFragment() {
    super("AccountDeleteReasonFragment", 0);
  }


  @Override
  public final Object generatedComponent() {
    // The outer check skips locking once the manager exists; the inner one stops a second thread
    // that waited on the lock from building another manager.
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
    // Passes when no wrapper exists yet or when the wrapper still resolves to this activity; a
    // fragment reattached to a different activity fails the state check.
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
    if (!injected) {
      injected = true;
      AccountDeleteReasonFragment fragment = (AccountDeleteReasonFragment) this;
      // Goes through the application context, which must implement GeneratedComponentManager
      // yielding an AppComponent, or the casts throw ClassCastException.
      AppComponent appComponent = (AppComponent) ((GeneratedComponentManager<?>) super.getContext().getApplicationContext()).generatedComponent();
      fragment.analytics = appComponent.analyticsProvider.get();
    }
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater result = getLayoutInflater(savedInstanceState);
    // Cloning leaves the original inflater untouched while giving inflated views a context wrapper
    // bound to this fragment.
    return result.cloneInContext(FragmentComponentManager.createContextWrapper(result, this));
  }

  @Override
  public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The screens share the account deletion screen's view model (AccountDeleteFragment's factory).
    return super.getDefaultViewModelProviderFactory();
  }
}
