/*
 * Wires GalbeVelFragment into dependency injection. On attach it wraps the host context, then one
 * time fills analytics, three auth contracts and the coil image loader from the application's
 * AppComponent. getContext and inflation expose that wrapper, and generatedComponent builds a
 * FragmentComponentManager on first use under a lock. The view model factory reads the same
 * component and builds a GalbeVelViewModel from the Trello, Miro and Lucid APIs, the network
 * client and the token deleters. Both onAttach variants build the wrapper before injecting,
 * because inject needs the attached host context.
 */
package com.quaranix.postit.feature.settings.galbevel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;


import com.quaranix.postit.common.ui.BaseFragment;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import app.di.AppComponent;

import galbevel.GalbeVelViewModel;



import app.shape.IntentUtils;


/**
 * Base for GalbeVelFragment; holds its component, wrapped context and the injected auth
 * contracts and image loader.
 */
public abstract class Hilt_GalbeVelFragment extends BaseFragment implements GeneratedComponentManager<Object> {
   /**
    * Volatile because generatedComponent checks it without the lock on its fast path.
    */
   public volatile FragmentComponentManager componentManager;
   public ViewComponentManager.FragmentContextWrapper componentContext;
   /**
    * When true, getContext returns the wrapper even once the fragment has no host context.
    */
   public boolean contextFromHilt;
   /**
    * Set before any provider is read, so a provider that throws still leaves the fragment marked
    * injected and inject will not retry.
    */
   public boolean injected = false;
   public final Object componentLock = new Object();


   // Fills the fragment's injected fields once, from the app component.
   public final void inject() {
      if(!this.injected) {
         this.injected = true;
         GalbeVelFragment fragment = (GalbeVelFragment)this;
         // super.getContext() bypasses the wrapper; it is the attached host context here because
         // inject runs after super.onAttach.
         AppComponent appComponent = (AppComponent)((GeneratedComponentManager<?>)super.getContext().getApplicationContext()).generatedComponent();
         fragment.analytics = appComponent.analyticsProvider.get();
         fragment.lucidAuthContract = appComponent.lucidAuthContractProvider.get();
         fragment.trelloAuthenticationContract = appComponent.trelloAuthenticationContractProvider.get();
         fragment.miroAuthContract = appComponent.miroAuthContractProvider.get();
         // The provider's value is cast to coil.ImageLoader to match the field's type.
         fragment.imageLoader = (coil.ImageLoader)appComponent.imageLoaderProvider.get();
      }

   }

   public Hilt_GalbeVelFragment() {
      super("Settings-GalbeVel-View", 0);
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
      // Example: before the first attach both conditions hold and null is returned. Once a wrapper
      // exists and contextFromHilt is true, the wrapper outlives detach.
      if(super.getContext() == null && !this.contextFromHilt) {
         return null;
      } else {
         this.ensureComponentContext();
         return this.componentContext;
      }
   }

   @Override
   public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      // The view model is built from the application's component (no view model component).
      AppComponent sc = (AppComponent)((GeneratedComponentManager<?>)requireContext().getApplicationContext()).generatedComponent();
      // requireContext goes through the overridden getContext, so this throws if the fragment is
      // unattached. The component is looked up once per factory, while each create call invokes
      // get() on the providers again.
      return new ViewModelProvider.Factory() {
         @Override
         @SuppressWarnings("unchecked")
         public <T extends ViewModel> T create(Class<T> modelClass) {
            // Every requested class gets a GalbeVelViewModel cast unchecked to T, so this factory
            // serves only that type. The three token deleters are handed over as providers, which
            // leaves to the view model when get() is called.
            return (T)new GalbeVelViewModel(sc.applicationContext(), sc.accountsRepositoryProvider.get(), sc.analyticsProvider.get(),
                    sc.trelloApiProvider.get(), sc.miroApiProvider.get(), sc.lucidApiProvider.get(), sc.networkClientProvider.get(),
                    sc.trelloTokenDeleterProvider, sc.miroTokenDeleterProvider, sc.lucidTokenDeleterProvider);
         }
      };
   }

   @Override
   public final void onAttach(Context context) {
      super.onAttach(context);
      // Wrapper first, then injection. Both do nothing on a repeat call, so running both onAttach
      // paths adds nothing.
      this.ensureComponentContext();
      this.inject();
   }

   @Override
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      ViewComponentManager.FragmentContextWrapper currentContext = this.componentContext;
      boolean sameActivity;
      // Passes on the first attach, when there is no wrapper yet, or when the wrapper's activity
      // is this one; any other activity gives the check false.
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
      // Inflated views get a context wrapped around this fragment, so their lookups go through its
      // component.
      return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
   }

   // Wraps the host context once so lookups go through the fragment's component.
   public final void ensureComponentContext() {
      if(this.componentContext == null) {
         // Only the first call builds the wrapper and samples the fix flag; both then stay fixed
         // for the fragment's life.
         this.componentContext = (ViewComponentManager.FragmentContextWrapper)FragmentComponentManager.createContextWrapper(super.getContext(), this);
         this.contextFromHilt = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      }

   }
}
