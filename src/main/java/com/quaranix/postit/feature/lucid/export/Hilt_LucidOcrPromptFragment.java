package com.quaranix.postit.feature.lucid.export;

import app.analytics.SharingAnalytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import checks.Checks;

import com.quaranix.postit.common.ui.BaseFragment;

import components.GeneratedComponentOwner;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import app.di.AppComponent;
import app.di.FragmentComponent;

import app.flow.LucidOcrPromptFragmentComponent;

import ocr.screens.OcrErrorDialogScreen;

import utils.MathUtils;

import viewmodel.Await;

/**
 * Base for the OCR prompt fragment; same lazy component, context wrapper and one-time injection as
 * the other Lucid fragments.
 */
abstract class Hilt_LucidOcrPromptFragment extends BaseFragment implements GeneratedComponentOwner {
  public ViewComponentManager.FragmentContextWrapper contextWrapper;

  public boolean contextWrapperReady;

  public volatile FragmentComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_LucidOcrPromptFragment() {
    // The tag and the zero are passed straight to BaseFragment.
    super("LucidOcrPromptFragment", 0);
  }

  /**
   * Runs only while contextWrapper is null; once set, the wrapper stays for the life of the
   * instance.
   */
  public final void ensureContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = new ViewComponentManager.FragmentContextWrapper(super.getContext(), this);
      contextWrapperReady = MathUtils.isContextReady(super.getContext());
    }
  }

  @Override
  public final Object generatedComponent() {
    // The volatile read outside the lock keeps later calls cheap; the second check under the lock
    // stops a second manager being built.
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
    // Returns null like the super implementation while not attached, unless contextWrapperReady
    // is set. Otherwise, returns the wrapped context.
    if (super.getContext() == null && !contextWrapperReady) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The default view model factory is wrapped by Await before use.
    return Await.wrapFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  public final void inject() {
    // The flag is set before the lookups, so a repeated attach never injects twice.
    if (!injected) {
      injected = true;
      LucidOcrPromptFragmentComponent injector =
          ((LucidOcrPromptFragmentComponent) generatedComponent());
      LucidOcrPromptFragment fragment = (LucidOcrPromptFragment) this;
      AppComponent singletonC =
          ((FragmentComponent) injector)
              .singletonComponent;
      fragment.analytics  = (SharingAnalytics) singletonC.sharingAnalyticsProvider.get();
      // The OcrErrorDialogScreen instance is stored in fragmentContract.
      fragment.fragmentContract  = (OcrErrorDialogScreen) singletonC.ocrErrorDialogScreenProvider.get();
    }
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    ensureContextWrapper();
    inject();
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater layoutInflater = getLayoutInflater(savedInstanceState);
    // Clones the inflater with a wrapper so views inflated here resolve the fragment component.
    return layoutInflater.cloneInContext(new ViewComponentManager.FragmentContextWrapper(layoutInflater, this));
  }

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    ViewComponentManager.FragmentContextWrapper wrapper = this.contextWrapper;
    // Rejects being attached again to a different activity, since the kept wrapper is tied to the
    // first one.
    Checks.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureContextWrapper();
    inject();
  }

}
