/*
 * Serves as the injecting base for LibraryFragment, which is generic over a Parcelable type and
 * derives from a navigation fragment. On attach it wraps the host context with this fragment,
 * checks that a repeat attach stays on the same activity, and fills about two dozen fields once.
 * Those values come from three places: singleton providers, activity providers, and the fragment
 * component's own providers. A few values are instead constructed directly. The component is
 * created lazily under a lock. Calls follow a fixed order: onAttach, then initComponentManager,
 * then inject, then generatedComponent. Shared state lives in fragmentComponentManager,
 * componentManager and injected.
 */
package com.quaranix.postit.feature.library;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;


import dagger.hilt.internal.GeneratedComponentManager;


import app.capture2.ColumnSet;

import dagger.hilt.android.flags.FragmentGetContextFix;

import com.quaranix.postit.common.ui.navigation.NavigationTargetFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import app.di.FragmentComponent;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;


import app.ui2.AppNavigator;

import java.util.Optional;

import app.fragment.FragmentFactory;
import app.callbacks.CaptureContract;
import com.quaranix.postit.common.ui.contracts.CapturePreviewContract;






import app.review.ReviewPrompter;


import app.capture4.AlertDialogFragmentFactory;


import app.shortcuts.AppShortcuts;

import app.shape.IntentUtils;

public abstract class Hilt_LibraryFragment<I extends Parcelable> extends NavigationTargetFragment<I> implements GeneratedComponentManager<Object> {
    // Context wrapper that carries this fragment for the generated component.
    public ContextWrapper fragmentComponentManager;
    /**
     * Read from FragmentGetContextFix when the wrapper is first built; until then it is false, so
     * getContext returns null while the fragment has no host context.
     */
    public boolean disableGetContextFix;

    // Generated Component holder.
    public volatile FragmentComponentManager componentManager;
    // Lock for generatedComponent to avoid creating multiple components.
    public final Object componentManagerLock = new Object();
    /**
     * Set before any assignment in inject and not reset here, so injection happens once per
     * instance even if both onAttach overloads run.
     */
    public boolean injected = false;

    /**
     * Passes a fixed label and 0 to NavigationTargetFragment, so every instance starts with the
     * same pair.
     */
    public Hilt_LibraryFragment() {
        super("Library-View", 0);
    }

    /**
     * Runs from getContext and both onAttach overloads; the null test means only the first
     * caller's host context is wrapped.
     */
    public final void initComponentManager() {
        if (fragmentComponentManager == null) {
            fragmentComponentManager = FragmentComponentManager.createContextWrapper(
                    super.getContext(), this);
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the outer test avoids the lock once a manager exists, and the
        // inner test stops a second thread that also saw null from replacing it.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // Not attached yet and the getContext fix is not disabled.
        if (super.getContext() == null && !disableGetContextFix) {
            // Example: before attach both super.getContext() and the flag give null and false, so
            // this returns null without touching the wrapper.
            return null;
        }
        initComponentManager();
        return fragmentComponentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Null only on the first attach, since initComponentManager runs after this read.
        ContextWrapper wrappedContext = fragmentComponentManager;
        // A retained fragment would be attached again to a different activity.
        boolean hasValidParentContext =
                wrappedContext == null
                        || FragmentComponentManager.findActivity(wrappedContext) == activity;
        // A re-attach passes only when findActivity on the existing wrapper yields the same
        // activity object passed in now.
        IntentUtils.checkState(
                hasValidParentContext,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        initComponentManager();
        inject();
    }

    @Override
    public final void onAttach(Context context) {
        // The androidx superclass may already have routed to onAttach(Activity) and injected; the
        // injected flag makes this second inject call return at once.
        super.onAttach(context);
        initComponentManager();
        inject();
    }

    /**
     * The suppression covers the unchecked generic cast of productListingContract to
     * FragmentFactory<Object, ?>.
     */
    @SuppressWarnings("unchecked")
    public final void inject() {
        if (!injected) {
            injected = true;
            FragmentComponent injector = (FragmentComponent) generatedComponent();
            LibraryFragment fragment = (LibraryFragment) this;
            fragment.analytics = injector.singletonComponent.analyticsProvider.get();
            // The presenter comes from a provider on the fragment component itself, appNavigator
            // from its activityComponent, and rateReminder again from the fragment component; the
            // other provided fields come from singletonComponent.
            fragment.presenter = (app.library.LibraryPresenter) injector.boardItemProvider.get();
            fragment.imageRepository = injector.singletonComponent.imageRepositoryProvider.get();
            fragment.settingsRepository = injector.singletonComponent.settingsRepositoryProvider.get();
            fragment.appNavigator = (AppNavigator) injector.activityComponent.appNavigatorProvider.get();
            // Optional.of, not ofNullable, so a null from the provider throws NullPointerException
            // here instead of leaving an empty Optional.
            fragment.shortcuts = Optional.of((AppShortcuts) injector.singletonComponent.appShortcutsProvider.get());
            fragment.dataSyncController = injector.singletonComponent.productRepositoryProvider.get();
            // Constructed here with the argument 5 rather than taken from a provider, so each
            // injected instance gets its own object; the two contracts and the dialog factory
            // below are also created fresh.
            fragment.boardImportHelper = new ColumnSet(5);
            fragment.shortcutNavigator = injector.singletonComponent.shortcutNavigatorProvider.get();
            fragment.viewStateHelper = injector.singletonComponent.networkClientProvider.get();
            fragment.rateReminder = (ReviewPrompter) injector.reviewPrompterProvider.get();
            fragment.captureContract = new CaptureContract();
            fragment.capturePreviewContract = new CapturePreviewContract();
            fragment.identityAuthContract = injector.singletonComponent.identityAuthContractProvider.get();
            fragment.surveysRepository = injector.singletonComponent.surveysRepositoryProvider.get();
            fragment.surveysContract = injector.singletonComponent.surveysContractProvider.get();
            fragment.capturePreviewContractErrorDialogContract = new AlertDialogFragmentFactory();
            fragment.productListingContract = (FragmentFactory<Object, ?>) injector.singletonComponent.productListingContractProvider.get();
            fragment.mainSettingsContract = injector.singletonComponent.mainSettingsContractProvider.get();
            fragment.faqContract = (faq.FaqContract) injector.singletonComponent.faqContractProvider.get();
            fragment.conflictResolutionDialogContract = (cloudsync.conflict.ConflictResolutionFragmentFactory) injector.singletonComponent.conflictResolutionFragmentFactoryProvider.get();
            fragment.userAccountIntroPopupContract = injector.singletonComponent.accountIntroScreenProvider.get();
            fragment.exportContract = (app.fragment.FragmentFactory) injector.singletonComponent.exportContractProvider.get();
        }
    }

    // Get inflater with component cloned inflater.
    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        final LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        // cloneInContext returns a new inflater bound to a wrapper carrying this fragment, leaving
        // the inflater it was cloned from unchanged.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }
}
