package com.quaranix.postit.feature.capturepreview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import boardid.BoardUuid;

import app.navigation.CaptureSource;

import app.shape.IntentUtils;

import com.quaranix.postit.common.ui.manualassist.ManualAssistFragment;
import com.quaranix.postit.persistence.settings.SettingsRepository;

import components.GeneratedComponentOwner;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import app.di.AppComponent;
import app.di.AppIntents;
import app.di.FragmentComponent;

import fragmentutil.MathUtils;

import java.util.Optional;

import ocr.screens.OcrOnboardingScreen;

import app.notes.OcrService;

import previewui.BoardDatabase;
import previewui.CanvasLayer;
import app.capture4.CapturePreviewPresenter;

import app.sync.ImageProcessor;
import app.sync.LastLocationProvider;
import app.sync.SyncController;

import app.analytics.SharingAnalytics;

import up.y_2;

import viewmodel.Await;

/**
 * Hilt base for capture preview; besides field injection, it wires up the presenter and its
 * collaborators by hand.
 */
abstract class Hilt_CapturePreviewFragment extends ManualAssistFragment implements GeneratedComponentOwner {
    public ViewComponentManager.FragmentContextWrapper componentContext;
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock;
    public boolean injected;
    // When set, getContext() keeps returning the wrapper after the fragment is detached.
    public boolean componentContextInjected;

    public Hilt_CapturePreviewFragment() {
        super("Capturing-Preview-View");
        this.componentLock = new Object();
        this.injected = false;
    }

    /**
     * Sets up the wrapper on first use only; later calls keep the original context.
     */
    public final void onPrepareActivityContext() {
        if (this.componentContext == null) {
            this.componentContext = new ViewComponentManager.FragmentContextWrapper(super.getContext(), this);
            this.componentContextInjected = MathUtils.isContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        // Null while detached unless the flag keeps the wrapper in use after detach.
        if (super.getContext() == null && !this.componentContextInjected) {
            return null;
        }
        onPrepareActivityContext();
        return this.componentContext;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory localDefaultFactory = super.getDefaultViewModelProviderFactory();
        return Await.getFragmentFactory(this, localDefaultFactory);
    }

    /**
     * Done once per instance; calling it again would rebuild the presenter and discard its state.
     */
    public final void inject() {
        if (!this.injected) {
            this.injected = true;
            BoardDatabase injector = (BoardDatabase) generatedComponent();
            CapturePreviewFragment fragment = (CapturePreviewFragment) this;
            FragmentComponent fragmentComponent = (FragmentComponent) injector;
            AppComponent appComponent = fragmentComponent.appComponent;
            // One board id is read here and used for both the CanvasLayer and the SyncController,
            // so the two always refer to the same board.
            BoardUuid boardUuid = appComponent.boardUuid;
            fragment.analytics = (SharingAnalytics) appComponent.sharingAnalyticsProvider.get();
            fragment.imageProcessor = (ImageProcessor) appComponent.imageProcessorProvider.get();
            fragment.settingsRepository = (SettingsRepository) appComponent.settingsRepositoryProvider.get();
            // Optional.of requires the provider to return non-null, otherwise it throws.
            fragment.ocrOnboardingScreen = Optional.of((OcrOnboardingScreen) appComponent.ocrOnboardingScreenProvider.get());
            // Each get() call may yield separate instances, so the presenter's ImageProcessor or
            // CaptureSource need not be the same objects as the fragment's own fields.
            fragment.presenter = new CapturePreviewPresenter(new CanvasLayer(boardUuid.value, (y_2) appComponent.coroutineScopeProvider.get(),
                    (ImageProcessor) appComponent.imageProcessorProvider.get(), (LastLocationProvider) appComponent.lastLocationProviderProvider.get(),
                    AppComponent.provideDependency(appComponent), new SyncController(boardUuid.value),
                    (SettingsRepository) appComponent.settingsRepositoryProvider.get(), Optional.of((OcrService) appComponent.ocrServiceProvider.get())),
                    (CaptureSource) fragmentComponent.captureSourceProvider.get(), (SharingAnalytics) appComponent.sharingAnalyticsProvider.get());
            fragment.captureSource = (CaptureSource) fragmentComponent.captureSourceProvider.get();
            fragment.appIntents = Optional.of((AppIntents) appComponent.appIntentsProvider.get());
        }
    }

    /**
     * Double-checked lazy creation; the volatile field keeps the publication safe.
     */
    @Override
    public final Object generatedComponent() {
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
     * Not final, unlike the other overloads, so subclasses can extend attach; an override must
     * call super or injection never happens.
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
        return localInflater.cloneInContext(new ViewComponentManager.FragmentContextWrapper(localInflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rejects attaching to a different activity after the wrapper was built for another one.
        IntentUtils.checkState(this.componentContext == null || FragmentComponentManager.findActivity(this.componentContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        onPrepareActivityContext();
        inject();
    }
}
