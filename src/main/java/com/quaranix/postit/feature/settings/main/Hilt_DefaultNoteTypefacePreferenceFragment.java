/*
 * Wires DefaultNoteTypefacePreferenceFragment, a BaseDialogFragment, into dependency injection. On
 * attach it wraps the host context, then sets noteTypefaceRepository one time from the
 * AppComponent's typefaces provider. getContext and the layout inflater hand out that wrapper, and
 * generatedComponent creates a FragmentComponentManager lazily under a lock. The superclass view
 * model factory is kept as is.
 */
package com.quaranix.postit.feature.settings.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.quaranix.postit.common.ui.BaseDialogFragment;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import app.di.AppComponent;

import app.shape.IntentUtils;

import app.content.Typefaces;

public abstract class Hilt_DefaultNoteTypefacePreferenceFragment extends BaseDialogFragment implements GeneratedComponentManager<Object> {
   /**
    * Read without the lock first, so it is volatile to publish the manager once it is built.
    */
   public volatile FragmentComponentManager componentManager;
   public ViewComponentManager.FragmentContextWrapper componentContext;
   public boolean contextFromHilt;
   /**
    * Flips to true before the provider is read, so the field is set on the first inject only.
    */
   public boolean injected = false;
   public final Object componentLock = new Object();


   // Fills the fragment's injected field once, from the app component.
   public final void inject() {
      if(!this.injected) {
         this.injected = true;
         // The raw host context from super is non-null here because inject is reached from
         // onAttach after super.onAttach.
         AppComponent appComponent = (AppComponent)((GeneratedComponentManager<?>)super.getContext().getApplicationContext()).generatedComponent();
         ((DefaultNoteTypefacePreferenceFragment)this).noteTypefaceRepository = appComponent.typefacesProvider.get();
      }

   }

   public Hilt_DefaultNoteTypefacePreferenceFragment() {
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
      // Null only while unattached with the fix flag unset. Otherwise the wrapper is created if
      // needed and returned, including after a detach when contextFromHilt is true.
      if(super.getContext() == null && !this.contextFromHilt) {
         return null;
      } else {
         this.ensureComponentContext();
         return this.componentContext;
      }
   }

   @Override
   public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      // Final override that keeps the superclass factory unchanged.
      return super.getDefaultViewModelProviderFactory();
   }

   @Override
   public final void onAttach(Context context) {
      super.onAttach(context);
      // The wrapper must exist before inject; a repeated attach skips both steps.
      this.ensureComponentContext();
      this.inject();
   }

   @Override
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      ViewComponentManager.FragmentContextWrapper currentContext = this.componentContext;
      boolean sameActivity;
      // No wrapper yet, or a wrapper bound to this same activity, passes. A different activity
      // makes the check receive false.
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
      // Starts from super.onGetLayoutInflater, so whatever inflater BaseDialogFragment supplies is
      // the one cloned onto this fragment's wrapper.
      LayoutInflater inflater = super.onGetLayoutInflater(bundle);
      return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
   }

   // Wraps the host context once so lookups go through the fragment's component.
   public final void ensureComponentContext() {
      // Built once; later attaches reuse this wrapper and the fix flag sampled here.
      if(this.componentContext == null) {
         this.componentContext = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
         this.contextFromHilt = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      }

   }
}
