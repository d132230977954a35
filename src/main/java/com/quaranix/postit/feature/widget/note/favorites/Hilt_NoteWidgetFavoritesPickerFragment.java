/*
 * Connects the favorites picker fragment to dependency injection in the same way as the board
 * widget fragment. The first attach wraps the host context, and inject then pulls analytics and
 * the image repository from the app-wide component. The component manager is created lazily under
 * a lock, and getContext, the inflater and the view model factory all go through the wrapper or
 * the component. The injected flag makes repeated attach calls harmless.
 */
package com.quaranix.postit.feature.widget.note.favorites;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;


import app.di.AppComponent;
import app.di.FragmentComponent;

import app.shape.IntentUtils;

import app.sync.ImageRepository;

import com.quaranix.postit.common.ui.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;


public abstract class Hilt_NoteWidgetFavoritesPickerFragment extends BaseFragment implements GeneratedComponentManager<Object> {
    /**
     * Created on the first attach and returned by getContext for the rest of the fragment's life.
     */
    public ContextWrapper contextWrapper;
    /**
     * Only becomes true in the same call that sets contextWrapper, so true always means a wrapper
     * exists.
     */
    public boolean contextReady;
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_NoteWidgetFavoritesPickerFragment() {
        super(null, 0);
    }

    /**
     * A no-op once the wrapper exists, which keeps the first host's context even if attach runs
     * again.
     */
    public final void ensureContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        // The volatile read skips locking after creation. The second check under the lock keeps
        // racing threads from each creating a manager.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // Returns null only when detached and the flag is false. With the flag true, the earlier
        // wrapper is returned even after detach.
        if (super.getContext() == null && !contextReady) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void inject() {
        if (!injected) {
            // Flipped before the assignments, so a later attach call finds it set and leaves the
            // fields alone.
            injected = true;
            // Assumes the generated component is a FragmentComponent.
            NoteWidgetFavoritesPickerFragment noteWidgetFavoritesPickerFragment = (NoteWidgetFavoritesPickerFragment) this;
            AppComponent appComponent = ((FragmentComponent) generatedComponent()).singletonComponent;
            noteWidgetFavoritesPickerFragment.analytics = appComponent.analyticsProvider.get();
            // Both fields come from the singleton component; unlike the board fragment, nothing is
            // taken from the activity component.
            noteWidgetFavoritesPickerFragment.imageRepository = appComponent.imageRepositoryProvider.get();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        inject();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = getLayoutInflater(bundle);
        // Gives inflated views a context wrapper bound to this fragment by cloning the inflater.
        return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = contextWrapper;
        // Succeeds on first attach because no wrapper exists yet. Reattaching to another activity
        // throws here before the wrapper or fields are touched.
        IntentUtils.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        inject();
    }
}
