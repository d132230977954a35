/*
 * Adds Hilt injection to a manual assist fragment for capture preview. On attach it builds a
 * context wrapper bound to the fragment, lazily creates its fragment component, and fills the
 * concrete CapturePreviewFragment from the singleton component, wrapping the OCR onboarding screen
 * and app intents in Optional. It also reads the screen's capture source from the host activity's
 * intent and builds the presenter with it, so injection depends on the activity being attached.
 * Injection and wrapper creation each run once per instance.
 */
package com.quaranix.postit.feature.capturepreview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.navigation.Decoration;

import app.shape.IntentUtils;

import com.quaranix.postit.common.ui.manualassist.ManualAssistFragment;

import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import app.di.AppComponent;
import app.di.FragmentComponent;

import java.util.Optional;


import app.capture4.CapturePreviewPresenter;



public abstract class Hilt_CapturePreviewFragment extends ManualAssistFragment implements GeneratedComponentManager<Object> {
    public ContextWrapper componentContext;
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock;
    /**
     * Checked and set first in inject, so the second attach overload's call cannot build a second
     * presenter.
     */
    public boolean injected;
    // When set, getContext() keeps returning the wrapper after the fragment is detached.
    public boolean componentContextInjected;

    public Hilt_CapturePreviewFragment() {
        super("Capturing-Preview-View");
        this.componentLock = new Object();
        this.injected = false;
    }

    public final void onPrepareActivityContext() {
        // Runs only while the wrapper is null, so the base context and the fix flag are those seen
        // at the first call.
        if (this.componentContext == null) {
            this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.componentContextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        // Example: after detach super.getContext() is null; with the captured flag false this
        // returns null, with it true the earlier wrapper.
        if (super.getContext() == null && !this.componentContextInjected) {
            return null;
        }
        onPrepareActivityContext();
        return this.componentContext;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory localDefaultFactory = super.getDefaultViewModelProviderFactory();
        return DefaultViewModelFactories.getFragmentFactory(this, localDefaultFactory);
    }

    public final void inject() {
        if (!this.injected) {
            this.injected = true;
            CapturePreviewFragment fragment = (CapturePreviewFragment) this;
            // Both attach overloads call inject after super.onAttach, so requireActivity below
            // finds the host activity.
            FragmentComponent fragmentComponent = (FragmentComponent) generatedComponent();
            AppComponent appComponent = fragmentComponent.singletonComponent;
            fragment.analytics = appComponent.analyticsProvider.get();
            fragment.imageProcessor = appComponent.imageRepositoryProvider.get();
            fragment.settingsRepository = appComponent.settingsRepositoryProvider.get();
            // Optional.of throws NullPointerException if the provider returns null.
            fragment.ocrOnboardingContract = Optional.of(appComponent.ocrOnboardingScreenProvider.get());
            // The screen's input: the capture or import that CapturePreviewContract put in the
            // activity's intent under "arguments".
            Decoration captureSource = (Decoration) requireActivity().getIntent().getParcelableExtra("arguments");
            // The presenter's model is the app component's capture preview model.
            fragment.presenter = new CapturePreviewPresenter(appComponent.capturePreviewModelProvider.get(),
                    captureSource, appComponent.analyticsProvider.get());
            // The presenter and the fragment hold the same source object; if the intent lacks the
            // extra, getParcelableExtra returns null and both get null.
            fragment.captureSource = captureSource;
            fragment.appIntents = Optional.of(appComponent.appIntentsProvider.get());
        }
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked under componentLock so racing threads share one manager, while later
        // calls skip the lock.
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    /**
     * Not final here, unlike the other overrides; an override that does not call super skips this
     * injection path.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onPrepareActivityContext();
        inject();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater localInflater = getLayoutInflater(savedInstanceState);
        return localInflater.cloneInContext(FragmentComponentManager.createContextWrapper(localInflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        IntentUtils.checkState(this.componentContext == null || FragmentComponentManager.findActivity(this.componentContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        onPrepareActivityContext();
        inject();
    }
}
