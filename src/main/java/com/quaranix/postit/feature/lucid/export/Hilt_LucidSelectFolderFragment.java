/*
 * Gives the folder-selection fragment its dependency-injection setup. A context wrapper is built
 * once and served by getContext and the inflater. A per-fragment Hilt component is created lazily
 * under a lock. On attach, inject copies three values from the app-wide component: analytics, the
 * image repository as imageProcessor, and an image loader. View models are created through Hilt's
 * fragment factory.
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




import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_LucidSelectFolderFragment extends BaseFragment implements GeneratedComponentManager<Object> {
  public ContextWrapper contextWrapper;

  /**
   * When set, getContext returns the wrapper instead of null even when the superclass has no
   * context.
   */
  public boolean contextWrapperReady;

  public volatile FragmentComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  /**
   * Ensures the three field assignments in inject happen once per instance.
   */
  public boolean injected = false;

  public Hilt_LucidSelectFolderFragment() {
    super("LucidSelectTeamFragment", 0);
  }

  /**
   * First call wins: the wrapper and flag are fixed from the first attach's context and never
   * rebuilt.
   */
  public final void ensureContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextWrapperReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public final Object generatedComponent() {
    // Double-checked creation on a volatile field keeps a single manager even under concurrent
    // first calls.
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
    if (!injected) {
      // Set first so that re-entrant or repeated calls return without touching the providers.
      injected = true;
      FragmentComponent injector =
          ((FragmentComponent) generatedComponent());
      // The cast ties this base to LucidSelectFolderFragment; any other subclass fails at attach.
      LucidSelectFolderFragment fragment = (LucidSelectFolderFragment) this;
      AppComponent singletonC =
          ((FragmentComponent) injector)
              .singletonComponent;
      fragment.analytics  = singletonC.analyticsProvider.get();
      fragment.imageProcessor  = singletonC.imageRepositoryProvider.get();
      fragment.imageLoader  = singletonC.imageLoaderProvider.get();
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
    // Inflated views get the per-fragment wrapper as their context.
    return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
  }

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = this.contextWrapper;
    // A wrapper kept from an earlier attach must point at the same activity, since it is reused
    // rather than recreated.
    IntentUtils.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureContextWrapper();
    inject();
  }

}
