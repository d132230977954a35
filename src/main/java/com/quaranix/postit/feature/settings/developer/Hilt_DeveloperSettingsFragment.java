/*
 * Supplies the developer settings screen with a fragment-bound context, its injected fields and a
 * factory for DeveloperSettingsViewModel. On attach the wrapper is built once from the host, then
 * inject fills analytics, settingsRepository, appInfo, the identity-auth contract and several
 * Optional screen contracts from the application's AppComponent. The default view-model factory is
 * replaced so the view model also draws its dependencies from that AppComponent. Both paths reach
 * the component through the application, so each needs an attached fragment.
 */
package com.quaranix.postit.feature.settings.developer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.internal.DoubleCheck;

import com.quaranix.postit.feature.settings.common.compose.BaseComposeSettingsFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import app.shape.IntentUtils;

import app.debugmenu.DeveloperSettingsViewModel;

import app.di.AppComponent;




import java.util.Optional;

public abstract class Hilt_DeveloperSettingsFragment extends BaseComposeSettingsFragment implements GeneratedComponentManager<Object> {
    public ViewComponentManager.FragmentContextWrapper componentManager;
    public boolean contextInjected;
    public volatile FragmentComponentManager generatedComponentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    /**
     * Screen name and 0 go to BaseComposeSettingsFragment; there is no other constructor.
     */
    public Hilt_DeveloperSettingsFragment() {
        super("Settings-DeveloperSettings-View", 0);
    }

    public final void ensureComponentManager() {
        if (componentManager == null) {
            componentManager = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Stored with the wrapper; getContext consults it to decide what a detached fragment
            // returns.
            contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        if (generatedComponentManager == null) {
            synchronized (componentLock) {
                // Re-checked under componentLock so only one manager is ever created.
                if (generatedComponentManager == null) {
                    generatedComponentManager = new FragmentComponentManager(this);
                }
            }
        }
        return generatedComponentManager.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // Null only when the host context is missing and the fix is enabled; otherwise the
        // wrapper.
        if (super.getContext() == null && !contextInjected) {
            return null;
        }
        ensureComponentManager();
        return componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The view model is built from the application's component, with the bindings
        // ComponentProvider's view-model index 6 hands it; the disk cache is not in the build yet (its
        // lazy throws when read).
        AppComponent sc = (AppComponent) ((GeneratedComponentManager<?>) requireContext().getApplicationContext()).generatedComponent();
        // Each call makes a new factory; sc was read through requireContext, which goes through
        // the overridden getContext and so needs an attached fragment.
        return new ViewModelProvider.Factory() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(Class<T> modelClass) {
                // modelClass is not consulted: every create builds a new
                // DeveloperSettingsViewModel. DoubleCheck.lazy defers each wrapped dependency
                // until first use and keeps that value, while the .get() arguments are fetched
                // right away; one Optional slot is always empty.
                return (T) new DeveloperSettingsViewModel(Optional.of(DoubleCheck.lazy(sc.imageLoaderProvider)),
                        () -> { throw new UnsupportedOperationException("Disk cache not in the build yet"); },
                        Optional.of(DoubleCheck.lazy(sc.remoteConfigRepositoryProvider)), DoubleCheck.lazy(sc.databaseProvider),
                        DoubleCheck.lazy(sc.resourceCleanerProvider),
                        Optional.of(DoubleCheck.lazy(sc.welcomeBoardImporterProvider)),
                        DoubleCheck.lazy(sc.boardUpdateListenersProvider),
                        Optional.empty(), sc.identityLinkerProvider.get(), sc.accountsRepositoryProvider.get(),
                        sc.analyticsProvider.get(), sc.uuidFileResolverProvider.get(), sc.appInfoProvider.get());
            }
        };
    }

    public final void inject() {
        if (!injected) {
            // Set first so the call from the second attach overload skips all assignments.
            injected = true;
            DeveloperSettingsFragment fragment = (DeveloperSettingsFragment) this;
            // The application behind the host context must expose an AppComponent; called while
            // detached, super.getContext() is null and this fails.
            AppComponent appComponent = (AppComponent) ((GeneratedComponentManager<?>) super.getContext().getApplicationContext()).generatedComponent();
            fragment.analytics = appComponent.analyticsProvider.get();
            fragment.settingsRepository = appComponent.settingsRepositoryProvider.get();
            fragment.appInfo = appComponent.appInfoProvider.get();
            // The OCR approval and onboarding screens are always present here, while the other optional screens are
            // always empty.
            fragment.ocrApprovalContract = Optional.of(appComponent.ocrApprovalScreenProvider.get());
            fragment.ocrOnboardingContract = Optional.of(appComponent.ocrOnboardingScreenProvider.get());
            fragment.featureFlagsContract = Optional.empty();
            fragment.cameraContract = Optional.empty();
            fragment.photoContract = Optional.empty();
            fragment.shareContract = Optional.empty();
            // Assigned directly, not wrapped in Optional like the screen contracts above.
            fragment.identityAuthContract = appComponent.identityAuthContractProvider.get();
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
        LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Holds for a first attach, or when the wrapper's activity is the one attaching now.
        IntentUtils.checkState(componentManager == null
                || FragmentComponentManager.findActivity(componentManager) == activity, "onAttach called multiple times with different Context! "
                + "Hilt Fragments should not be retained.");
        ensureComponentManager();
        inject();
    }
}
