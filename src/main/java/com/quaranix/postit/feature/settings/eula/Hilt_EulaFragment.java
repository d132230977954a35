package com.quaranix.postit.feature.settings.eula;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.analytics.SharingAnalytics;

import com.quaranix.postit.common.ui.BaseFragment;

import componentholder.GeneratedComponentOwner;

import app.measurement.ConfigFactory;

import contextfix.MathUtils;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import app.di.FragmentComponent;

import eula.EulaFragment_GeneratedInjector;

import app.shape.IntentUtils;

import viewmodelfactories.Await;

/**
 * Base for EulaFragment; owns one fragment component and wraps the host context so injected
 * lookups resolve through it.
 */
abstract class Hilt_EulaFragment extends BaseFragment implements GeneratedComponentOwner {
   public volatile FragmentComponentManager componentManager;
   public ViewComponentManager.FragmentContextWrapper componentContext;
   public boolean contextFromHilt;
   public boolean injected = false;
   public final Object componentLock = new Object();


   // Fills the fragment's injected fields once, from the app component.
   public final void inject() {
      // The flag is set before any field is filled, so a second onAttach never injects again, even
      // if this call throws partway.
      if(!this.injected) {
         this.injected = true;
         EulaFragment_GeneratedInjector injector = (EulaFragment_GeneratedInjector)this.generatedComponent();
         EulaFragment fragment = (EulaFragment)this;
         fragment.analytics = (SharingAnalytics)((FragmentComponent)injector).appComponent.sharingAnalyticsProvider.get();
         // A new ConfigFactory is built on each injection rather than taken from a provider; 14 is
         // passed as it stands.
         fragment.configFactory = new ConfigFactory(14);
      }

   }

   public Hilt_EulaFragment() {
      super("Settings-Eula-View", 0);
   }

   /**
    * Checked once without the lock, then again inside it, so at most one manager is ever created;
    * the field is volatile so other threads see it fully built.
    */
   @Override
   public final Object generatedComponent() {
      // The component manager is created lazily, checked again under the lock.
      if(this.componentManager == null) {
         Object lock = this.componentLock;
         synchronized(lock) {
            if(this.componentManager == null) {
               this.componentManager = new FragmentComponentManager(this);
            }
         }
      }

      return this.componentManager.generatedComponent();
   }

   @Override
   public final Context getContext() {
      // Returns null before attach unless contextFromHilt was set, which keeps callers from
      // getting a wrapper around a null base.
      if(super.getContext() == null && !this.contextFromHilt) {
         return null;
      } else {
         this.ensureComponentContext();
         return this.componentContext;
      }
   }

   @Override
   public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      return Await.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
   }

   @Override
   public final void onAttach(Context context) {
      super.onAttach(context);
      this.ensureComponentContext();
      this.inject();
   }

   @Override
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      ViewComponentManager.FragmentContextWrapper currentContext = this.componentContext;
      boolean sameActivity;
      // A first attach (no wrapper yet) always passes; a later attach must come from the same
      // activity or checkState fails.
      if(currentContext == null || FragmentComponentManager.findActivity(currentContext) == activity) {
         sameActivity = true;
      } else {
         sameActivity = false;
      }

      IntentUtils.checkState(sameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
      // The wrapper comes before inject, because the component it reads may resolve through the
      // attached context.
      this.ensureComponentContext();
      this.inject();
   }

   @Override
   public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
      LayoutInflater inflater = this.getLayoutInflater(bundle);
      // Inflated views get a wrapper around the inflater, so view lookups also reach this
      // fragment's component.
      return inflater.cloneInContext(new ViewComponentManager.FragmentContextWrapper(inflater, this));
   }

   // Wraps the host context once so lookups go through the fragment's component.
   public final void ensureComponentContext() {
      if(this.componentContext == null) {
         // Built only once; later attaches keep the first wrapper, which is why a different
         // activity is rejected above.
         this.componentContext = new ViewComponentManager.FragmentContextWrapper(super.getContext(), this);
         this.contextFromHilt = MathUtils.isContextFixDisabled(super.getContext());
      }

   }
}
