/*
 * Hooks the note details debug screen into Hilt. It wraps the fragment's context, keeps a lazily
 * built component manager, and on attach copies app-wide dependencies into
 * NoteDetailsDebugInfoFragment. Unlike the note details screen, inject reads the singleton
 * component straight from the application context, and view models use the base factory unchanged.
 */
package com.quaranix.postit.feature.notedetails.debuginfo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.di.AppComponent;
import app.navigation.SendEmailContract;
import app.shape.IntentUtils;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.GeneratedComponentManager;


import com.quaranix.postit.common.ui.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;



public abstract class Hilt_NoteDetailsDebugInfoFragment extends BaseFragment implements GeneratedComponentManager<Object> {
  /**
   * Built once, under componentLock, by the double-checked test in generatedComponent.
   */
  public volatile FragmentComponentManager componentManager;
  public final Object componentLock = new Object();
  public ViewComponentManager.FragmentContextWrapper contextWrapper;
  /**
   * Captured from the flag on the first initContext and then fixed. When true, getContext returns
   * the stored wrapper after detach.
   */
  public boolean contextFixDisabled;

  public Hilt_NoteDetailsDebugInfoFragment() {
    super("NoteDetails-Debug-View", 0);
  }

  public final void initContext() {
    if (contextWrapper == null) {
      contextWrapper = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public final Context getContext() {
    // Until the first initContext this flag is false, so a detached fragment returns null instead
    // of wrapping a null context.
    if (super.getContext() == null && !contextFixDisabled) {
      return null;
    }
    initContext();
    return contextWrapper;
  }

  @Override
  public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return super.getDefaultViewModelProviderFactory();
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater baseInflater = getLayoutInflater(savedInstanceState);
    // Inflated views get a context wrapper tied to this fragment in place of the plain host
    // context.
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
    // Taken before initContext runs, so null here means no earlier attach built a wrapper, and the
    // check passes.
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
    // Both onAttach overloads call inject, and in AndroidX onAttach(Context) also calls
    // onAttach(Activity). The flag is set first so the fields are filled only once per instance.
    if (!injected) {
      injected = true;
      NoteDetailsDebugInfoFragment fragment = (NoteDetailsDebugInfoFragment) this;
      // Uses the raw base context, which is non-null here because inject runs only after
      // super.onAttach. Its application must expose the Hilt singleton component for the cast to
      // succeed.
      AppComponent appComponent = (AppComponent) ((GeneratedComponentManager<?>) super.getContext().getApplicationContext()).generatedComponent();
      fragment.analytics = appComponent.analyticsProvider.get();
      fragment.coroutineScope = appComponent.applicationScopeProvider.get();
      fragment.database = appComponent.databaseProvider.get();
      fragment.uuidFileResolver = appComponent.uuidFileResolverProvider.get();
      // The image store keeps the OCR requests' sheet images; the email contract holds no state
      // and is built here.
      fragment.imageStore = appComponent.imageStoreProvider.get();
      fragment.sendEmailContract = new SendEmailContract();
      fragment.appInfo = appComponent.appInfoProvider.get();
    }
  }

  public boolean injected = false;
}
