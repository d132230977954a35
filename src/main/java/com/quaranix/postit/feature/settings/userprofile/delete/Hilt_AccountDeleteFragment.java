/*
 * Wraps the host context for AccountDeleteFragment, a dialog fragment that must be the concrete
 * subclass, and gives it a view model factory fed from the application's AppComponent. On attach
 * the wrapper is built once, then served by getContext and the cloned layout inflater; the
 * injected flag is set without assigning any fields. The component manager is created lazily under
 * a lock on the first generatedComponent call.
 */
package com.quaranix.postit.feature.settings.userprofile.delete;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.account.delete.AccountDeleteViewModel;
import app.shape.IntentUtils;

import com.quaranix.postit.common.ui.BaseDialogFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

import app.di.AppComponent;

public abstract class Hilt_AccountDeleteFragment extends BaseDialogFragment
    implements GeneratedComponentManager<Object> {
  public ViewComponentManager.FragmentContextWrapper hiltContext;
  public boolean hasHiltContext;

  /**
   * Volatile pairs with the double check in generatedComponent, so readers outside the lock see
   * either null or a complete manager.
   */
  public volatile FragmentComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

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
    if (super.getContext() == null && !hasHiltContext) {
      return null;
    }
    ensureHiltContext();
    return hiltContext;
  }

  @Override
  public final void onAttach(@NonNull Activity activity) {
    super.onAttach(activity);
    ViewComponentManager.FragmentContextWrapper wrapper = hiltContext;
    // A null wrapper means first attach; otherwise the wrapper must still lead to this same
    // activity instance, which rejects a retained fragment reattached elsewhere.
    IntentUtils.checkState(
        wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
        "onAttach called multiple times with different Context! "
            + "Hilt Fragments should not be retained.");
    ensureHiltContext();
    if (!injected) {
      injected = true;
      AccountDeleteFragment fragment = (AccountDeleteFragment) this;
    }
  }

  @Override
  public final void onAttach(@NonNull Context context) {
    super.onAttach(context);
    ensureHiltContext();
    if (!injected) {
      injected = true;
      AccountDeleteFragment fragment = (AccountDeleteFragment) this;
    }
  }

  @NonNull
  @Override
  public final LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
    LayoutInflater result = super.onGetLayoutInflater(savedInstanceState);
    // The clone carries a context wrapper tied to this fragment, so views inflated through it can
    // reach the fragment's component.
    return result.cloneInContext(FragmentComponentManager.createContextWrapper(result, this));
  }

  /**
   * Call only while attached, because requireContext throws IllegalStateException otherwise; the
   * application context must also implement GeneratedComponentManager returning an AppComponent,
   * or the casts fail.
   */
  @NonNull
  @Override
  public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The view model is built from the application's component (no view model component).
    AppComponent sc = (AppComponent) ((GeneratedComponentManager<?>) requireContext().getApplicationContext()).generatedComponent();
    return new ViewModelProvider.Factory() {
      @Override
      @SuppressWarnings("unchecked")
      public <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass is not checked: every request yields a new AccountDeleteViewModel cast to T,
        // and each provider is queried on that call rather than when the factory was built.
        return (T) new AccountDeleteViewModel(sc.apiClientProvider.get(), sc.accountsRepositoryProvider.get(), sc.boardRepositoryProvider.get(),
            sc.boardSynchronizerRepositoryProvider.get(), sc.analyticsProvider.get());
      }
    };
  }
}
