/*
 * Wires MainSettingsFragment into dependency injection. On attach it wraps the host context, then
 * one time copies nineteen fields from the application's AppComponent: analytics, the settings
 * repository, fragment factories, screen and auth contracts, typefaces, the coil image loader and
 * the app environment. getContext and inflation expose the wrapper, and generatedComponent lazily
 * builds the fragment's component manager under a lock. The view model factory builds an
 * AccountViewModel from the same component. Every injected field stays null, and the factory
 * cannot be used, until onAttach has run.
 */
package com.quaranix.postit.feature.settings.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;




import com.quaranix.postit.feature.settings.common.BaseSettingsFragment;

import dagger.hilt.internal.GeneratedComponentManager;


import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;


import app.di.AppComponent;




import app.identity.AccountViewModel;




import app.shape.IntentUtils;









public abstract class Hilt_MainSettingsFragment extends BaseSettingsFragment implements GeneratedComponentManager<Object> {
   /**
    * Volatile so the unlocked first check in generatedComponent sees a fully constructed manager.
    */
   public volatile FragmentComponentManager componentManager;
   public ViewComponentManager.FragmentContextWrapper componentContext;
   /**
    * Set from the fix flag; when true, getContext returns the existing wrapper even after the host
    * context is gone.
    */
   public boolean contextFromHilt;
   /**
    * Keeps the nineteen assignments in inject from running a second time.
    */
   public boolean injected = false;
   public final Object componentLock = new Object();


   // Fills the fragment's injected fields once, from the app component.
   public final void inject() {
      if(!this.injected) {
         this.injected = true;
         MainSettingsFragment fragment = (MainSettingsFragment)this;
         // Only the application context is needed; the raw host context from super is non-null
         // because inject follows super.onAttach.
         AppComponent appComponent = (AppComponent) ((GeneratedComponentManager<?>) super.getContext().getApplicationContext()).generatedComponent();
         fragment.analytics = appComponent.analyticsProvider.get();
         fragment.settingsRepository = appComponent.settingsRepositoryProvider.get();
         fragment.syncOptionsFragmentFactory = appComponent.syncOptionsFragmentFactoryProvider.get();
         fragment.cloudSyncIntroFragmentFactory = appComponent.cloudSyncIntroFragmentFactoryProvider.get();
         fragment.userProfileFragmentFactory = appComponent.userProfileFragmentFactoryProvider.get();
         fragment.cameraOptionsFragmentAdapter = appComponent.cameraOptionsFragmentAdapterProvider.get();
         fragment.lanvaLiaFragmentFactory = appComponent.lanvaLiaFragmentFactoryProvider.get();
         fragment.themeSettingsNavigator = appComponent.themeSettingsNavigatorProvider.get();
         fragment.galbeVelFragmentFactory = appComponent.galbeVelFragmentFactoryProvider.get();
         fragment.aboutSettingsScreen = appComponent.aboutSettingsScreenProvider.get();
         fragment.whatsNewScreen = appComponent.whatsNewScreenProvider.get();
         fragment.faqContract = appComponent.faqContractProvider.get();
         fragment.developerSettingsContract = appComponent.developerSettingsContractProvider.get();
         fragment.captureHintsSettingsContract = appComponent.captureHintsSettingsContractProvider.get();
         fragment.contactContract = appComponent.contactContractProvider.get();
         fragment.typefaces = appComponent.typefacesProvider.get();
         fragment.identityAuthContract = appComponent.identityAuthContractProvider.get();
         // The provider's value is cast to coil.ImageLoader to fit the field.
         fragment.imageLoader = (coil.ImageLoader)appComponent.imageLoaderProvider.get();
         fragment.appEnvironment = appComponent.appEnvironmentProvider.get();
      }

   }

   public Hilt_MainSettingsFragment() {
      // Passes a fixed string to BaseSettingsFragment.
      super("Settings-View");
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
      // Example: before the first attach, super.getContext() is null and contextFromHilt is false,
      // so null is returned. Once the wrapper exists with the flag true, it is returned even when
      // detached.
      if(super.getContext() == null && !this.contextFromHilt) {
         return null;
      } else {
         this.ensureComponentContext();
         return this.componentContext;
      }
   }

   @Override
   public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      // The account view model is built from the application's component (no view model component).
      AppComponent sc = (AppComponent) ((GeneratedComponentManager<?>) requireContext().getApplicationContext()).generatedComponent();
      // The component is looked up once, when the factory is requested. requireContext throws if
      // the fragment is not attached yet.
      return new ViewModelProvider.Factory() {
         @Override
         @SuppressWarnings("unchecked")
         public <T extends ViewModel> T create(Class<T> modelClass) {
            // Whatever class is requested, an AccountViewModel is returned, so T must be
            // AccountViewModel or a supertype. Each create calls get() on the five providers
            // again.
            return (T) new AccountViewModel(sc.applicationContext(), sc.accountsRepositoryProvider.get(), sc.apiClientProvider.get(),
                    sc.boardSynchronizerRepositoryProvider.get(), sc.analyticsProvider.get());
         }
      };
   }

   @Override
   public final void onAttach(Context context) {
      super.onAttach(context);
      // The wrapper comes first because inject runs only after it; on a repeat call both steps are
      // skipped.
      this.ensureComponentContext();
      this.inject();
   }

   @Override
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      ViewComponentManager.FragmentContextWrapper currentContext = this.componentContext;
      boolean sameActivity;
      // The check receives false only when a wrapper already exists and belongs to another
      // activity, for example a fragment instance kept across a new host activity.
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
      // Views inflated by this fragment get a context wrapped around it, so their lookups reach
      // its component.
      LayoutInflater inflater = this.getLayoutInflater(bundle);
      return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
   }

   // Wraps the host context once so lookups go through the fragment's component.
   public final void ensureComponentContext() {
      if(this.componentContext == null) {
         // Created on the first call only; later calls keep both the wrapper and the sampled flag.
         this.componentContext = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
         this.contextFromHilt = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      }

   }
}
