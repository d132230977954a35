/*
 * Wires EulaFragment into dependency injection. On attach it wraps the host context, then copies
 * analytics from the application's AppComponent into the subclass one time and builds a renderer
 * itself. getContext and the layout inflater hand out that wrapper instead of the raw host
 * context. generatedComponent builds the fragment's component manager on its first call.
 * ensureComponentContext always runs before inject, and inject depends on the fragment already
 * being attached.
 */
package com.quaranix.postit.feature.settings.eula;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;


import com.quaranix.postit.common.ui.BaseFragment;

import dagger.hilt.internal.GeneratedComponentManager;

import app.measurement.ConfigFactory;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import app.di.AppComponent;


import app.shape.IntentUtils;


public abstract class Hilt_EulaFragment extends BaseFragment implements GeneratedComponentManager<Object> {
   /**
    * Volatile because generatedComponent first reads it outside the lock; a thread that sees it
    * non-null then sees a fully built manager.
    */
   public volatile FragmentComponentManager componentManager;
   public ViewComponentManager.FragmentContextWrapper componentContext;
   /**
    * Taken from the get-context fix flag; when true, getContext keeps returning the wrapper after
    * super.getContext() has gone null.
    */
   public boolean contextFromHilt;
   /**
    * Guards inject, so the fields are filled on the first attach only.
    */
   public boolean injected = false;
   public final Object componentLock = new Object();


   // Fills the fragment's injected fields once, from the app component.
   public final void inject() {
      if(!this.injected) {
         this.injected = true;
         EulaFragment fragment = (EulaFragment)this;
         // The raw host context comes from super, not from the wrapper. Within this class inject
         // is only reached from onAttach after super.onAttach, so it is non-null there.
         AppComponent appComponent = (AppComponent)((GeneratedComponentManager<?>)super.getContext().getApplicationContext()).generatedComponent();
         fragment.analytics = appComponent.analyticsProvider.get();
         // Unlike analytics, this field is constructed here rather than taken from the component,
         // so the fragment gets its own instance.
         fragment.renderer = new ConfigFactory(14);
      }

   }

   public Hilt_EulaFragment() {
      super("Settings-Eula-View", 0);
   }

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
      // Example: before the first attach, super.getContext() is null and contextFromHilt is still
      // false, so the result is null. After a detach with the flag true, the existing wrapper is
      // returned.
      if(super.getContext() == null && !this.contextFromHilt) {
         return null;
      } else {
         this.ensureComponentContext();
         return this.componentContext;
      }
   }

   @Override
   public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      // Overridden only to make it final; the superclass factory is used unchanged.
      return super.getDefaultViewModelProviderFactory();
   }

   @Override
   public final void onAttach(Context context) {
      super.onAttach(context);
      // The wrapper has to exist before inject. Both calls do nothing on repeat, so if
      // onAttach(Activity) also runs, the second pass changes nothing.
      this.ensureComponentContext();
      this.inject();
   }

   @Override
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      ViewComponentManager.FragmentContextWrapper currentContext = this.componentContext;
      boolean sameActivity;
      // A null wrapper means this is the first attach, which passes. A fragment reattached to a
      // second activity finds its wrapper bound to the first one, so the check receives false.
      if(currentContext == null || FragmentComponentManager.findActivity(currentContext) == activity) {
         sameActivity = true;
      } else {
         sameActivity = false;
      }

      IntentUtils.checkState(sameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
      this.ensureComponentContext();
      this.inject();
   }

   @Override
   public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
      LayoutInflater inflater = this.getLayoutInflater(bundle);
      // Cloning keeps the inflater's settings but swaps in a wrapper, so views inflated here
      // resolve through this fragment's component.
      return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
   }

   // Wraps the host context once so lookups go through the fragment's component.
   public final void ensureComponentContext() {
      // Only the first call builds the wrapper. Later calls keep it even if the host changes,
      // which is why onAttach(Activity) compares activities.
      if(this.componentContext == null) {
         this.componentContext = (ViewComponentManager.FragmentContextWrapper)FragmentComponentManager.createContextWrapper(super.getContext(), this);
         this.contextFromHilt = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      }

   }
}
