/*
 * Ties LanvaLiaFragment into dependency injection. Both onAttach variants first build a context
 * wrapper and then run a one-time inject that reads three providers from the application's
 * AppComponent. getContext and the layout inflater expose that wrapper, and generatedComponent
 * builds a FragmentComponentManager on first use under a lock. The class is package-private, so
 * only fragments in this package can extend it, and it keeps the superclass view model factory.
 */
package com.quaranix.postit.feature.settings.ocr;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;


import com.quaranix.postit.feature.settings.common.BaseSettingsFragment;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import app.di.AppComponent;



import app.shape.IntentUtils;


/**
 * Base for LanvaLiaFragment; injects analytics, the settings repository and the how-OCR-works
 * screen.
 */
abstract class Hilt_LanvaLiaFragment extends BaseSettingsFragment implements GeneratedComponentManager<Object> {
   /**
    * Volatile because generatedComponent reads it outside the lock before deciding to create it.
    */
   public volatile FragmentComponentManager componentManager;
   public ViewComponentManager.FragmentContextWrapper componentContext;
   /**
    * When true, getContext returns the wrapper even after the host context has gone null.
    */
   public boolean contextFromHilt;
   /**
    * Set before the providers are read, so inject fills the three fields one time only, even if a
    * provider throws.
    */
   public boolean injected = false;
   public final Object componentLock = new Object();


   // Fills the fragment's injected fields once, from the app component.
   public final void inject() {
      if(!this.injected) {
         this.injected = true;
         LanvaLiaFragment fragment = (LanvaLiaFragment)this;
         // The raw host context from super is non-null here, since inject only runs from onAttach
         // after super.onAttach.
         AppComponent appComponent = (AppComponent) ((GeneratedComponentManager<?>) super.getContext().getApplicationContext()).generatedComponent();
         fragment.analytics = appComponent.analyticsProvider.get();
         fragment.settingsRepository = appComponent.settingsRepositoryProvider.get();
         fragment.howOcrWorksActivityScreen = appComponent.howOcrWorksActivityScreenProvider.get();
      }

   }

   public Hilt_LanvaLiaFragment() {
      // Passes a fixed string to BaseSettingsFragment.
      super("Settings-OCR-View");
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
      // Example: before the first attach the result is null. After detach, with contextFromHilt
      // true, the wrapper built earlier is still returned.
      if(super.getContext() == null && !this.contextFromHilt) {
         return null;
      } else {
         this.ensureComponentContext();
         return this.componentContext;
      }
   }

   @Override
   public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      // Final override that leaves the superclass factory in place.
      return super.getDefaultViewModelProviderFactory();
   }

   @Override
   public final void onAttach(Context context) {
      super.onAttach(context);
      // inject relies on the wrapper already existing; both steps do nothing when onAttach runs
      // again.
      this.ensureComponentContext();
      this.inject();
   }

   @Override
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      ViewComponentManager.FragmentContextWrapper currentContext = this.componentContext;
      boolean sameActivity;
      // The first attach passes because there is no wrapper yet. A later attach passes only if the
      // wrapper's activity is this same activity; otherwise the check receives false.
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
      // Cloning swaps in a fragment-bound wrapper, so views inflated here look things up through
      // this fragment's component.
      return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
   }

   // Wraps the host context once so lookups go through the fragment's component.
   public final void ensureComponentContext() {
      if(this.componentContext == null) {
         // Only the first call builds the wrapper and reads the fix flag; later attaches reuse
         // both.
         this.componentContext = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
         this.contextFromHilt = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      }

   }
}
