/*
 * Gives the OCR approval dialog its Hilt setup: a context wrapper bound to the fragment, a lazily
 * created component manager, and one-time field injection into OcrApprovalFragment on attach. Its
 * only dependencies are two screen objects from the application's singleton component. The
 * constructor adds nothing to the dialog base class.
 */
package com.quaranix.postit.feature.ocr;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.di.AppComponent;
import app.shape.IntentUtils;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.GeneratedComponentManager;


import com.quaranix.postit.common.ui.BaseDialogFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;



public abstract class Hilt_OcrApprovalFragment extends BaseDialogFragment implements GeneratedComponentManager<Object> {
  public volatile FragmentComponentManager componentManager;
  public final Object componentLock = new Object();
  public ViewComponentManager.FragmentContextWrapper contextWrapper;
  /**
   * False until initContext copies the flag, which keeps getContext returning null before the
   * first attach.
   */
  public boolean contextFixDisabled;

  public Hilt_OcrApprovalFragment() {}

  public final void initContext() {
    if (contextWrapper == null) {
      contextWrapper = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public final Context getContext() {
    if (super.getContext() == null && !contextFixDisabled) {
      return null;
    }
    initContext();
    // The wrapper is built once and reused, so every call after that returns the same object.
    return contextWrapper;
  }

  @Override
  public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return super.getDefaultViewModelProviderFactory();
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // Starts from the dialog base class's own inflater, then clones it onto a wrapper tied to this
    // fragment so views inflated for the dialog see that wrapper.
    LayoutInflater baseInflater = super.onGetLayoutInflater(savedInstanceState);
    return baseInflater.cloneInContext(FragmentComponentManager.createContextWrapper(baseInflater, this));
  }

  @Override
  public final Object generatedComponent() {
    // The first check runs without the lock so the common path after creation avoids
    // synchronizing. The inner check stops a second manager from being made.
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
    // Set before the lookups, so when the nested AndroidX onAttach calls reach inject twice, the
    // two fields are filled only once.
    if (!injected) {
      injected = true;
      OcrApprovalFragment fragment = (OcrApprovalFragment) this;
      // Needs an attached fragment: the raw base context supplies the application, which must
      // implement GeneratedComponentManager and return the singleton component.
      AppComponent appComponent = (AppComponent) ((GeneratedComponentManager<?>) super.getContext().getApplicationContext()).generatedComponent();
      fragment.ocrApprovalScreen = appComponent.ocrApprovalScreenProvider.get();
      fragment.howOcrWorksActivityScreen = appComponent.howOcrWorksActivityScreenProvider.get();
    }
  }

  public boolean injected = false;
}
