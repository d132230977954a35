package com.quaranix.postit.feature.settings.userprofile.editpassword;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import analytics.Analytics;

import app.shape.IntentUtils;

import com.quaranix.postit.common.ui.BaseFragment;

import component.GeneratedComponentOwner;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import app.di.AppComponent;
import app.di.FragmentComponent;

import editpassword.EditPasswordFragment_GeneratedInjector;

import faq.FaqContract;

import utils.MathUtils;

import viewmodel.Await;

/**
 * Base for the edit-password screen: builds the fragment's component, wraps its context and fills
 * the analytics and FAQ fields on attach.
 */
public abstract class Hilt_EditPasswordFragment extends BaseFragment implements GeneratedComponentOwner {

    public ViewComponentManager.FragmentContextWrapper componentManager;

    public boolean contextReady;

    public volatile FragmentComponentManager generatedComponentManager;

    public final Object componentManagerLock = new Object();

    public boolean injected = false;

    public Hilt_EditPasswordFragment() {
        super("UserProfile-EditPassword-View", 0);
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the volatile field lets a second caller skip the lock once the
        // manager exists, and the inner check stops two threads from each building one.
        if (generatedComponentManager == null) {
            synchronized (componentManagerLock) {
                if (generatedComponentManager == null) {
                    generatedComponentManager = new FragmentComponentManager(this);
                }
            }
        }
        return generatedComponentManager.generatedComponent();
    }

   @Override
   public final Context getContext() {
    // Before attach, with the flag unset, this returns null as a plain fragment would, rather than
    // a wrapper built on a null context.
    if (super.getContext() == null && !contextReady) {
     return null;
    } else {
     ensureComponentManager();
     return componentManager;
    }
   }

   @Override
   public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return Await.fragmentFactory(this, super.getDefaultViewModelProviderFactory());
   }

   public final void inject() {
    // Both onAttach overloads call this, so the flag keeps the fields from being fetched and
    // assigned twice.
    if (!injected) {
     injected = true;
     // Getting the component builds the manager on first use, so this can run before anything else
     // has touched it.
     EditPasswordFragment_GeneratedInjector injector = (EditPasswordFragment_GeneratedInjector) generatedComponent();
     EditPasswordFragment fragment = (EditPasswordFragment) this;
     AppComponent appComponent = ((FragmentComponent) injector).appComponent;
     fragment.analytics = (Analytics) appComponent.analyticsProvider.get();
     fragment.faqContract = (FaqContract) appComponent.faqContractProvider.get();
    }
   }

   @Override
   public final void onAttach(Context context) {
    super.onAttach(context);
    ensureComponentManager();
    inject();
   }

   @Override
   public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    final LayoutInflater layoutInflater = getLayoutInflater(savedInstanceState);
    // Views inflated by this fragment get a context wrapper tied to it, not the bare activity
    // context.
    return layoutInflater.cloneInContext(new ViewComponentManager.FragmentContextWrapper(layoutInflater, this));
   }

   public final void ensureComponentManager() {
    if (componentManager == null) {
     // Created once and reused, so the first attach's context is the one every later getContext
     // call returns.
     componentManager = new ViewComponentManager.FragmentContextWrapper(super.getContext(), this);
     contextReady = MathUtils.isContextFixDisabled(super.getContext());
    }
   }

   @Override
   public final void onAttach(Activity activity) {
    super.onAttach(activity);
    final ViewComponentManager.FragmentContextWrapper contextWrapper = componentManager;
    // A second attach to a different activity fails here, because the wrapper and injected fields
    // still belong to the first one.
    IntentUtils.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
     "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureComponentManager();
    inject();
   }
  }
