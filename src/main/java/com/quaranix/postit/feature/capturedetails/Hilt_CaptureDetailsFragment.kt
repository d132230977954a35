package com.quaranix.postit.feature.capturedetails

import analytics.Analytics
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.ViewModelProvider
import boards.BoardSelectionRouting
import capturedetail.CaptureDetailsFragment_GeneratedInjector
import app.capture.detail.CaptureDetailsModel
import app.capture.detail.CaptureDetailsPresenter
import com.quaranix.postit.common.ui.manualassist.ManualAssistFragment
import com.quaranix.postit.persistence.settings.SettingsRepository
import components.GeneratedComponentOwner
import contextfix.ContextFixes
import contracts.CaptureDetailsArgs
import dagger.hilt.android.internal.managers.FragmentComponentManager
import app.lucid.FragmentComponentImpl
import app.di.AppComponent
import hiltviewmodel.ViewModelFactories
import images.ImageLoader
import java.util.Objects
import kotlinx.coroutines.CoroutineScope
import repository.BoardRepository
import repository.CaptureRepository
import repository.NoteRepository
import routing.CaptureDetailsNavigation

abstract class Hilt_CaptureDetailsFragment : ManualAssistFragment("Capture-View"), GeneratedComponentOwner {
    var componentManager: ContextWrapper? = null

    var needToInject = false

    @Volatile
    var generatedComponentManager: FragmentComponentManager? = null

    val generatedComponentManagerLock = Any()

    var injected = false

    final override fun generatedComponent(): Any {
        if (generatedComponentManager == null) {
            synchronized(generatedComponentManagerLock) {
                if (generatedComponentManager == null) {
                    generatedComponentManager = FragmentComponentManager(this)
                }
            }
        }
        return generatedComponentManager!!.generatedComponent()
    }

    /**
     * Before attachment this returns null, as a plain fragment would, unless needToInject is set.
     * Once attached it returns the wrapping context, so lookups go through the fragment's
     * component.
     */
    final override fun getContext(): Context? {
        return if (super.getContext() == null && !needToInject) {
            null
        } else {
            initializeComponentContext()
            componentManager
        }
    }

    final override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        return ViewModelFactories.createInternal(this, super.getDefaultViewModelProviderFactory())
    }

    /**
     * Runs once per instance. needToInject records whether the context fix is disabled for the
     * attaching context, and getContext reads that flag.
     */
    fun initializeComponentContext() {
        if (componentManager == null) {
            componentManager = FragmentComponentManager.createContextWrapper(super.getContext(), this)
            needToInject = ContextFixes.isGetContextFixDisabled(super.getContext())
        }
    }

    /**
     * The injected flag makes this idempotent. Both onAttach overloads call it, and fields are
     * assigned only on the first call.
     */
    fun inject() {
        if (!injected) {
            injected = true
            val injector = generatedComponent() as CaptureDetailsFragment_GeneratedInjector
            val fragment = this as CaptureDetailsFragment
            val fragmentComponent = injector as FragmentComponentImpl
            val singletonComponent = fragmentComponent.singletonComponent
            fragment.analytics = singletonComponent.analyticsProvider.get() as Analytics
            fragment.captureRepository = singletonComponent.captureRepositoryProvider.get() as CaptureRepository
            fragment.settingsRepository = singletonComponent.settingsRepositoryProvider.get() as SettingsRepository
            val scope = singletonComponent.coroutineScopeProvider.get() as CoroutineScope
            val captureRepository = singletonComponent.captureRepositoryProvider.get() as CaptureRepository
            val boardRepository = singletonComponent.boardRepositoryProvider.get() as BoardRepository
            val noteRepository: NoteRepository = AppComponent.noteRepository(singletonComponent)
            val arguments = fragmentComponent.argumentsProvider.get() as CaptureDetailsArgs
            val captureId = arguments.uuid
            // The capture id comes from the navigation arguments, and a missing one fails here, at
            // injection, instead of later inside the model.
            Objects.requireNonNull(captureId)
            val repository = singletonComponent.settingsRepositoryProvider.get() as SettingsRepository
            val imageLoader = singletonComponent.imageLoaderProvider.get() as ImageLoader
            val model = CaptureDetailsModel(
                scope,
                captureRepository,
                boardRepository,
                noteRepository,
                captureId,
                repository,
                imageLoader
            )
            val presenterArguments = fragmentComponent.argumentsProvider.get() as CaptureDetailsArgs
            fragment.presenter = CaptureDetailsPresenter(model, presenterArguments)
            fragment.router = singletonComponent.captureDetailsNavigationProvider.get() as CaptureDetailsNavigation
            fragment.deepLinks = singletonComponent.boardSelectionRoutingProvider.get() as BoardSelectionRouting
        }
    }

    /**
     * The component context must exist before inject, because injection resolves the component
     * through generatedComponent().
     */
    final override fun onAttach(context: Context) {
        super.onAttach(context)
        initializeComponentContext()
        inject()
    }

    final override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val layoutInflater = super.onGetLayoutInflater(savedInstanceState)
        // Inflated views get a context wrapped with this fragment's component, so they can resolve
        // fragment-scoped bindings.
        return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this))
    }

    @Suppress("DEPRECATION")
    final override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val contextWrapper = componentManager
        // The wrapper is kept across attaches. Re-attaching to a different activity would leave it
        // pointing at the old one, so that case fails fast.
        val activityMismatch =
            contextWrapper != null && FragmentComponentManager.findActivity(contextWrapper) !== activity

        check(!activityMismatch) {
            "onAttach called multiple times with different Context! " +
                    "Hilt Fragments should not be retained."
        }

        initializeComponentContext()
        inject()
    }
}
