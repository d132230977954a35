/*
 * Lets the avatar actions bottom sheet receive its single analytics dependency from the
 * application's AppComponent on attach. It extends BottomSheetFragment, wraps the host context
 * once for getContext, and builds its inflater from the base class's own onGetLayoutInflater. No
 * view model factory is overridden here.
 */
package com.quaranix.postit.feature.settings.userprofile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

import com.quaranix.postit.common.ui.BottomSheetFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import app.shape.IntentUtils;

import app.di.AppComponent;


public abstract class Hilt_AvatarActionsBottomSheetDialogFragment extends BottomSheetFragment implements GeneratedComponentManager<Object> {
    public ViewComponentManager.FragmentContextWrapper componentManager;
    public boolean disableGetContextFix;
    /**
     * Assigned only under componentManagerLock, in generatedComponent.
     */
    public volatile FragmentComponentManager generatedComponentManager;
    public final Object componentManagerLock = new Object();
    /**
     * Flipped on the first inject; after that, inject does nothing even if onAttach runs again.
     */
    public boolean injected = false;

    public Hilt_AvatarActionsBottomSheetDialogFragment() {
        super("Avatar-ActionsBottomSheet-View");
    }

    public final void ensureComponentManager() {
        // A non-null wrapper is kept as is, so a second attach never replaces it.
        if (this.componentManager == null) {
            this.componentManager = (ViewComponentManager.FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        // Fast path without the lock once the manager exists; the re-check inside keeps concurrent
        // first calls from building two.
        if (this.generatedComponentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.generatedComponentManager == null) {
                    this.generatedComponentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.generatedComponentManager.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // Null is returned only when the raw context is null and the flag is false; with the flag
        // true, this falls through to the wrapper built at the earlier attach.
        if (super.getContext() == null && !this.disableGetContextFix) {
            return null;
        }
        ensureComponentManager();
        return this.componentManager;
    }

    public final void inject() {
        if (!this.injected) {
            this.injected = true;
            // The cast holds only for an AvatarActionsBottomSheetDialogFragment instance.
            AvatarActionsBottomSheetDialogFragment avatarActionsBottomSheetDialogFragment = (AvatarActionsBottomSheetDialogFragment) this;
            // Analytics comes straight from the application's singleton component.
            AppComponent appComponent = (AppComponent) ((GeneratedComponentManager<?>) super.getContext().getApplicationContext()).generatedComponent();
            avatarActionsBottomSheetDialogFragment.analytics = appComponent.analyticsProvider.get();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentManager();
        inject();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        // Starts from BottomSheetFragment's inflater, then clones it with a wrapper context tied
        // to this fragment.
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ViewComponentManager.FragmentContextWrapper viewComponentManager = this.componentManager;
        // Rejects, through checkState, a re-attach to an activity other than the one the wrapper
        // was built from.
        IntentUtils.checkState(viewComponentManager == null || FragmentComponentManager.findActivity(viewComponentManager) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureComponentManager();
        inject();
    }
}
