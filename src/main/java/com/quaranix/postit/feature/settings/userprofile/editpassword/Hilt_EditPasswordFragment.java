/*
 * Base fragment class that connects the password-editing screen to Hilt by hand. On attach it
 * wraps the host context in a Hilt fragment context wrapper. It then fills the fragment's
 * analytics and FAQ fields from the application component, and it supplies a view model factory.
 * ensureComponentManager has to run before inject, because inject reads the application context of
 * the attached host. getContext and onGetLayoutInflater both hand out wrapped contexts, so code
 * using them reaches Hilt's wrapper rather than the raw host. The fragment component manager is
 * built lazily, the first time generatedComponent is called.
 */
package com.quaranix.postit.feature.settings.userprofile.editpassword;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import app.shape.IntentUtils;
import com.quaranix.postit.common.ui.BaseFragment;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import app.di.AppComponent;
import editpassword.EditPasswordViewModel;

public abstract class Hilt_EditPasswordFragment extends BaseFragment implements GeneratedComponentManager<Object> {

    /**
     * Null until the first attach. After that it is never cleared here, so a later attach can be
     * compared with the activity it wraps.
     */
    public ViewComponentManager.FragmentContextWrapper componentManager;

    /**
     * Holds the get-context-fix flag. While it is false, getContext returns null as soon as the
     * fragment's own context is null.
     */
    public boolean contextReady;

    public volatile FragmentComponentManager generatedComponentManager;

    public final Object componentManagerLock = new Object();

    /**
     * Guards inject so the fields are set only once, even though both onAttach overloads call it.
     */
    public boolean injected = false;

    public Hilt_EditPasswordFragment() {
        super("UserProfile-EditPassword-View", 0);
    }

    @Override
    public final Object generatedComponent() {
        if (generatedComponentManager == null) {
            synchronized (componentManagerLock) {
                // The second check inside the lock stops two threads that both saw null from each
                // building a manager.
                if (generatedComponentManager == null) {
                    generatedComponentManager = new FragmentComponentManager(this);
                }
            }
        }
        return generatedComponentManager.generatedComponent();
    }

   @Override
   public final Context getContext() {
    // With no host context and the flag unset, this returns null instead of the stored wrapper.
    // Otherwise the wrapper is created on first use and returned.
    if (super.getContext() == null && !contextReady) {
     return null;
    } else {
     ensureComponentManager();
     return componentManager;
    }
   }

   @Override
   public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The view model is built from the application's component (no view model component).
    AppComponent sc = (AppComponent) ((GeneratedComponentManager<?>) requireContext().getApplicationContext()).generatedComponent();
    return new ViewModelProvider.Factory() {
     @Override
     @SuppressWarnings("unchecked")
     public <T extends ViewModel> T create(Class<T> modelClass) {
      // Ignores modelClass, so every call builds a new EditPasswordViewModel from four providers
      // of the application component.
      return (T) new EditPasswordViewModel(sc.apiClientProvider.get(), sc.accountsRepositoryProvider.get(), sc.analyticsProvider.get(), sc.networkClientProvider.get());
     }
    };
   }

   public final void inject() {
    if (!injected) {
     injected = true;
     EditPasswordFragment fragment = (EditPasswordFragment) this;
     // Reads the unwrapped host context, so the fragment must already be attached or this
     // dereferences null.
     AppComponent appComponent = (AppComponent) ((GeneratedComponentManager<?>) super.getContext().getApplicationContext()).generatedComponent();
     fragment.analytics = appComponent.analyticsProvider.get();
     fragment.faqContract = appComponent.faqContractProvider.get();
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
    // Cloning the inflater with a Hilt wrapper gives inflated views a context tied to this
    // fragment.
    return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
   }

   public final void ensureComponentManager() {
    if (componentManager == null) {
     componentManager = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
     // The flag is read once, together with the wrapper's creation.
     contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
   }

   @Override
   public final void onAttach(Activity activity) {
    super.onAttach(activity);
    final ViewComponentManager.FragmentContextWrapper contextWrapper = componentManager;
    // The first attach passes because the wrapper is still null. A later attach to a different
    // activity fails, since the stored wrapper still points to the first one.
    IntentUtils.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
     "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureComponentManager();
    inject();
   }
  }
