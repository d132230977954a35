package com.quaranix.postit.feature.capture;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.capture2.CameraSettingsProvider;
import app.di.FragmentComponent;
import app.shape.IntentUtils;
import app.sync.ImageRepository;
import com.quaranix.postit.common.ui.BaseFragment;
import com.quaranix.postit.common.ui.contracts.CapturePreviewContract;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

/** The Hilt pieces of the camera screen: the fields CaptureFragment reads, from the app's component. */
public abstract class Hilt_CaptureFragment extends BaseFragment implements GeneratedComponentManager<Object> {
    // Context wrapper that carries this fragment for the generated component.
    public ContextWrapper fragmentComponentManager;
    /**
     * Set from MathUtils.isTablet at the first init; when true, getContext skips its early null
     * return.
     */
    public boolean disableGetContextFix;

    // Generated Component holder.
    public volatile FragmentComponentManager componentManager;
    // Lock for generatedComponent to avoid creating multiple components.
    public final Object componentManagerLock = new Object();
    /** Ensures the fields are set only once per instance. */
    public boolean injected = false;

    public Hilt_CaptureFragment() {
        super("Capture-View", 0);
    }

    /**
     * The first call fixes both the wrapper and the tablet flag; later calls do nothing.
     */
    public final void initComponentManager() {
        if (fragmentComponentManager == null) {
            fragmentComponentManager = FragmentComponentManager.createContextWrapper(
                    super.getContext(), this);
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Lazily makes a single component manager; the volatile field and the lock keep it to one.
     */
    @Override
    public final Object generatedComponent() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    /**
     * Returns the component wrapper once attached, or null before attach unless the flag is set.
     */
    @Override
    public final Context getContext() {
        // Not attached yet and the getContext fix is not disabled.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        initComponentManager();
        return fragmentComponentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the navigation superclass factory so view models can be given their dependencies.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final void onAttach(Activity activity) {
        // Runs the superclass first so the host context exists when the wrapper is built.
        super.onAttach(activity);
        ContextWrapper wrappedContext = fragmentComponentManager;
        // A retained fragment would be attached again to a different activity.
        boolean hasValidParentContext =
                wrappedContext == null
                        || FragmentComponentManager.findActivity(wrappedContext) == activity;
        // Rejects a second attach to a different activity, where the activity-scoped navigator
        // would be stale.
        IntentUtils.checkState(
                hasValidParentContext,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        initComponentManager();
        inject();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        initComponentManager();
        inject();
    }

    /**
     * The capture worker is made for the fragment over the image repository and settings; the
     * preview's launch contract is a static value.
     */
    public final void inject() {
        if (!injected) {
            injected = true;
            FragmentComponent injector = (FragmentComponent) generatedComponent();
            CaptureFragment fragment = (CaptureFragment) this;
            fragment.analytics = injector.singletonComponent.analyticsProvider.get();
            fragment.settingsRepository = injector.singletonComponent.settingsRepositoryProvider.get();
            ImageRepository imageRepository = injector.singletonComponent.imageRepositoryProvider.get();
            Context context = injector.singletonComponent.applicationContext();
            fragment.setWorker(new CameraSettingsProvider(imageRepository, fragment.settingsRepository, context.getContentResolver(), context));
            fragment.capturePreviewContract = new CapturePreviewContract();
        }
    }

    // Get inflater with component cloned inflater.
    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        // Clones the inflater with this fragment's wrapper so inflated views share its component.
        final LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }
}
