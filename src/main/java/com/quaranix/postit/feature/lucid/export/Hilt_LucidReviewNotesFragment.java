/*
 * Handles dependency injection for the review-notes fragment. It creates a context wrapper once on
 * attach and builds a per-fragment Hilt component the first time it is requested. From the
 * app-wide component it copies analytics and the image repository, the latter into the fragment's
 * imageProcessor field. The wrapper is what getContext returns and what inflated views use, and
 * view models come from Hilt's fragment factory with the superclass factory as fallback.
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

public abstract class Hilt_LucidReviewNotesFragment extends BaseFragment implements GeneratedComponentManager<Object> {
  public ContextWrapper contextWrapper;

  /**
   * Read in getContext so that the wrapper can still be returned when the superclass context is
   * null.
   */
  public boolean contextWrapperReady;

  public volatile FragmentComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  /**
   * Makes inject idempotent; both onAttach overloads call it during one attach.
   */
  public boolean injected = false;

  public Hilt_LucidReviewNotesFragment() {
    super("LucidReviewNotesFragment", 0);
  }

  /**
   * The null check makes this a one-time setup, so the flag and wrapper reflect the first attach.
   */
  public final void ensureContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextWrapperReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public final Object generatedComponent() {
    // Lazy, thread-safe creation: the lock is taken only while the manager is still null, and the
    // inner check prevents a duplicate.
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
      // Marked before the lookups so repeated calls, even nested ones, skip them.
      injected = true;
      FragmentComponent injector =
          ((FragmentComponent) generatedComponent());
      // Only a LucidReviewNotesFragment passes this cast; anything else throws ClassCastException.
      LucidReviewNotesFragment fragment = (LucidReviewNotesFragment) this;
      AppComponent singletonC =
          ((FragmentComponent) injector)
              .singletonComponent;
      fragment.analytics  = singletonC.analyticsProvider.get();
      fragment.imageProcessor = singletonC.imageRepositoryProvider.get();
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
    // Inflated views receive a context wrapper built around the inflater for this fragment.
    return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
  }

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = this.contextWrapper;
    // Rejects reuse of a wrapper that belongs to a different activity than the one being attached.
    IntentUtils.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureContextWrapper();
    inject();
  }

}
