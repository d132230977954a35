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

import imaging.ImageLoader;

import app.flow.LucidSelectFolderFragmentComponent;

import app.sync.ImageProcessor;

import utils.MathUtils;

import viewmodel.Await;

/**
 * Base for the folder selection fragment; injects three singletons once on first attach.
 */
abstract class Hilt_LucidSelectFolderFragment extends BaseFragment implements GeneratedComponentOwner {
  public ViewComponentManager.FragmentContextWrapper contextWrapper;

  public boolean contextWrapperReady;

  public volatile FragmentComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_LucidSelectFolderFragment() {
    // The tag string given here is "LucidSelectTeamFragment", not the class name.
    super("LucidSelectTeamFragment", 0);
  }

  /**
   * Only the first call creates the wrapper; contextWrapperReady is fixed at that time.
   */
  public final void ensureContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = new ViewComponentManager.FragmentContextWrapper(super.getContext(), this);
      contextWrapperReady = MathUtils.isContextReady(super.getContext());
    }
  }

  @Override
  public final Object generatedComponent() {
    // Double-checked locking keeps a single component manager across threads.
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
    return Await.wrapFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  public final void inject() {
    // Guarded so both onAttach overloads can call it and injection still happens once.
    if (!injected) {
      injected = true;
      LucidSelectFolderFragmentComponent injector =
          ((LucidSelectFolderFragmentComponent) generatedComponent());
      LucidSelectFolderFragment fragment = (LucidSelectFolderFragment) this;
      AppComponent singletonC =
          ((FragmentComponent) injector)
              .singletonComponent;
      fragment.analytics  = (SharingAnalytics) singletonC.sharingAnalyticsProvider.get();
      // The ImageProcessor instance is stored in navigator.
      fragment.navigator  = (ImageProcessor) singletonC.imageProcessorProvider.get();
      fragment.imageLoader  = (ImageLoader) singletonC.imageLoaderProvider.get();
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
    // Views inflated with this inflater see a wrapper that can reach the fragment component.
    return layoutInflater.cloneInContext(new ViewComponentManager.FragmentContextWrapper(layoutInflater, this));
  }

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    ViewComponentManager.FragmentContextWrapper wrapper = this.contextWrapper;
    // Stops reuse across activities, since the wrapper keeps the first activity.
    Checks.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureContextWrapper();
    inject();
  }

}
