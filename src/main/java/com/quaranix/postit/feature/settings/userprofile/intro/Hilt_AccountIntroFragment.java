/*
 * Base fragment class that binds the account intro screen to Hilt without a fragment component for
 * injection. On attach it wraps the host context, then copies analytics, identity-auth contract
 * and network client from the application component into the fragment. It also returns a factory
 * that builds AccountIntroViewModel. Calls must keep this order: super.onAttach, then
 * ensureComponentManager, then inject, because inject needs the host's application context.
 * generatedComponent builds a FragmentComponentManager lazily, with double-checked locking over a
 * volatile field and a dedicated lock.
 */
package com.quaranix.postit.feature.settings.userprofile.intro;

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
import app.settings.accountintro.AccountIntroViewModel;

public abstract class Hilt_AccountIntroFragment extends BaseFragment implements GeneratedComponentManager<Object> {

    /**
     * Set on the first attach and kept afterwards. getContext returns it, and onAttach(Activity)
     * checks it against a new activity.
     */
    public ViewComponentManager.FragmentContextWrapper componentManager;

    /**
     * Copied from the get-context-fix flag. When it is false, getContext reports null once the
     * host context is gone.
     */
    public boolean contextReady;

    public volatile FragmentComponentManager generatedComponentManager;

    public final Object componentManagerLock = new Object();

    /**
     * Both onAttach overloads call inject, and this flag makes the second call do nothing.
     */
    public boolean injected = false;

    public Hilt_AccountIntroFragment() {
        // The screen name handed to BaseFragment.
        super("UserAccountIntroView", 0);
    }

    @Override
    public final Object generatedComponent() {
        if (generatedComponentManager == null) {
            synchronized (componentManagerLock) {
                // Checked again under the lock, because another thread may have created the
                // manager between the first check and acquiring the lock.
                if (generatedComponentManager == null) {
                    generatedComponentManager = new FragmentComponentManager(this);
                }
            }
        }
        return generatedComponentManager.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // Returns null rather than the stale wrapper when the fragment is detached and the flag is
        // unset.
        if (super.getContext() == null && !contextReady) {
            return null;
        }
        ensureComponentManager();
        return componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The view model is built from the application's component (no view model component).
        AppComponent sc = (AppComponent) ((GeneratedComponentManager<?>) requireContext().getApplicationContext()).generatedComponent();
        return new ViewModelProvider.Factory() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(Class<T> modelClass) {
                // modelClass is not consulted. Each create call builds a fresh view model, and the
                // unchecked cast to T means a caller asking for another class only fails where it
                // uses the result.
                return (T) new AccountIntroViewModel(sc.apiClientProvider.get(), sc.accountsRepositoryProvider.get(), sc.analyticsProvider.get(),
                        sc.boardSynchronizerRepositoryProvider.get());
            }
        };
    }

    public final void inject() {
        if (!injected) {
            injected = true;
            AccountIntroFragment fragment = (AccountIntroFragment) this;
            // Uses super.getContext, the raw host context, so this works only after attach.
            AppComponent appComponent = (AppComponent) ((GeneratedComponentManager<?>) super.getContext().getApplicationContext()).generatedComponent();
            fragment.analytics = appComponent.analyticsProvider.get();
            fragment.identityAuthContract = appComponent.identityAuthContractProvider.get();
            // The network client provider feeds a field named networkProvider.
            fragment.networkProvider = appComponent.networkClientProvider.get();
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
        // Inflated views get a context wrapped by Hilt for this fragment.
        return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    public final void ensureComponentManager() {
        if (componentManager == null) {
            componentManager = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // The flag is taken from the same host context at the moment the wrapper is made.
            contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }
    
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        final ViewComponentManager.FragmentContextWrapper contextWrapper = componentManager;
        // Passes on the first attach, when the wrapper is null. Re-attaching to another activity
        // trips the check, because the wrapper still refers to the old activity.
        IntentUtils.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureComponentManager();
        inject();
    }
}
