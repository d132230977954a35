/*
 * Provides the Hilt wiring for the note details screen. It wraps the fragment's context, builds a
 * Dagger component on first request, and fills the fields of NoteDetailsFragment on attach. Both
 * onAttach overloads call initContext before inject, so the wrapper exists before any lookup.
 * Dependencies come through the fragment component, which reaches both the singleton and activity
 * components, and view models get a Hilt-aware default factory.
 */
package com.quaranix.postit.feature.notedetails;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.di.AppComponent;
import app.di.FragmentComponent;
import app.shape.IntentUtils;
import app.ui2.AppNavigator;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;


import com.quaranix.postit.common.ui.navigation.NavigationTargetFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import android.content.ContextWrapper;


import notedetails.NoteDetailsNavigationTarget;


import ocr.screens.OcrErrorDialogScreen;

public abstract class Hilt_NoteDetailsFragment<I extends Parcelable> extends NavigationTargetFragment<I> implements GeneratedComponentManager<Object> {
  /**
   * Created lazily under componentLock in generatedComponent. It is volatile so a thread that
   * skips the lock still sees a fully built manager.
   */
  public volatile FragmentComponentManager componentManager;
  public final Object componentLock = new Object();
  public ContextWrapper contextWrapper;
  /**
   * Set once, together with the wrapper. When true, getContext keeps returning the wrapper even
   * after the base context has become null.
   */
  public boolean contextFixDisabled;

  public Hilt_NoteDetailsFragment() {
    super("NoteDetails-View", 0);
  }

  public final void initContext() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public final Context getContext() {
    // Before the first attach contextFixDisabled is still false, so an unattached fragment reports
    // null instead of wrapping a null context.
    if (super.getContext() == null && !contextFixDisabled) {
      return null;
    }
    initContext();
    return contextWrapper;
  }

  @Override
  public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the base factory so view models meant for Hilt injection can be built with this
    // fragment as their owner.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater baseInflater = getLayoutInflater(savedInstanceState);
    // The clone keeps the base inflater's settings but inflates under a wrapper bound to this
    // fragment.
    return baseInflater.cloneInContext(FragmentComponentManager.createContextWrapper(baseInflater, this));
  }

  @Override
  public final Object generatedComponent() {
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
    // Read before initContext, so it is non-null only if an earlier attach already built the
    // wrapper.
    ContextWrapper contextWrapper = this.contextWrapper;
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
    // In AndroidX, onAttach(Context) calls onAttach(Activity) when the host is an activity, so
    // inject usually runs twice per attach. The flag is set before any lookup, which makes the
    // second call a no-op and also skips re-injection on a later attach.
    if (!injected) {
      injected = true;
      NoteDetailsFragment fragment = (NoteDetailsFragment) this;
      FragmentComponent fragmentComponent = (FragmentComponent) generatedComponent();
      // App-wide bindings come from the singleton component. Only the navigator needs the activity
      // component.
      AppComponent appComponent = fragmentComponent.singletonComponent;
      fragment.analytics = appComponent.analyticsProvider.get();
      fragment.shareIntentContract = appComponent.shareIntentContractProvider.get();
      fragment.appNavigator = (AppNavigator) fragmentComponent.activityComponent.appNavigatorProvider.get();
      fragment.ocrErrorDialogScreen = appComponent.ocrErrorDialogScreenProvider.get();
      // Resolved from the component but not kept by this fragment.
      NoteDetailsNavigationTarget navigationTarget = appComponent.noteDetailsNavigationTargetProvider.get();
      fragment.ocrOnboardingScreen = appComponent.ocrOnboardingScreenProvider.get();
      fragment.debugInfoFragmentFactory = appComponent.debugInfoFragmentFactoryProvider.get();
      fragment.ocrApprovalScreen = appComponent.ocrApprovalScreenProvider.get();
    }
  }

  public boolean injected = false;
}
