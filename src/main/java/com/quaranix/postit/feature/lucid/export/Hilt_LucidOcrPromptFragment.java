/*
 * Provides the dependency-injection setup for the OCR prompt fragment. It wraps the host context
 * once, lazily creates a per-fragment Hilt component under a lock, and on attach fills the
 * fragment's analytics field and its ocrResultDialogContract field. The latter is filled with the
 * OCR error dialog screen from the app-wide component. getContext and inflated views see the
 * wrapped context, and view models are created through Hilt's fragment factory.
 */
package com.quaranix.postit.feature.lucid.export;


import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.shape.IntentUtils;

import com.quaranix.postit.common.ui.BaseFragment;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import android.content.ContextWrapper;

import app.di.AppComponent;
import app.di.FragmentComponent;


import ocr.screens.OcrErrorDialogScreen;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_LucidOcrPromptFragment extends BaseFragment implements GeneratedComponentManager<Object> {
  public ContextWrapper contextWrapper;

  /**
   * If true, getContext skips the not-attached null return and hands back the wrapper.
   */
  public boolean contextWrapperReady;

  public volatile FragmentComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  /**
   * Keeps inject from running twice across the two onAttach overloads.
   */
  public boolean injected = false;

  public Hilt_LucidOcrPromptFragment() {
    super("LucidOcrPromptFragment", 0);
  }

  /**
   * Creates the wrapper once only. A later attach reuses it, which is why onAttach(Activity)
   * checks its activity.
   */
  public final void ensureContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextWrapperReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public final Object generatedComponent() {
    // Only the first caller through both null checks creates the manager. Later reads go through
    // the volatile field without locking.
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
    return DefaultViewModelFactories.getFragmentFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  public final void inject() {
    // The flag flips before providers are read, so re-entry during resolution does nothing.
    if (!injected) {
      injected = true;
      FragmentComponent injector =
          ((FragmentComponent) generatedComponent());
      // Casting requires the concrete object to be LucidOcrPromptFragment, and any other subclass
      // fails here.
      LucidOcrPromptFragment fragment = (LucidOcrPromptFragment) this;
      AppComponent singletonC =
          ((FragmentComponent) injector)
              .singletonComponent;
      fragment.analytics  = singletonC.analyticsProvider.get();
      fragment.ocrResultDialogContract = singletonC.ocrErrorDialogScreenProvider.get();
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
    // Clones the inflater onto a wrapper built around it for this fragment, so inflated views get
    // that wrapper as their context.
    return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
  }

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = this.contextWrapper;
    // An existing wrapper has to resolve to the activity now being attached, since the wrapper is
    // never rebuilt.
    IntentUtils.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureContextWrapper();
    inject();
  }

}
