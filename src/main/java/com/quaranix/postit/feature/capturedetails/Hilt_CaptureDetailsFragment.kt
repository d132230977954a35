/*
 * Hilt-style base that gives CaptureDetailsFragment a component-aware context and fills its
 * dependencies when it is attached. The fragment component is built lazily under double-checked
 * locking. Both onAttach overloads create the context wrapper, then call inject, which runs only
 * once and assigns the fields and a presenter built from the screen's arguments. getContext and
 * the layout inflater hand out the wrapper instead of the plain host context.
 */
package com.quaranix.postit.feature.capturedetails

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.ViewModelProvider
import app.capture.detail.CaptureDetailsModel
import app.capture.detail.CaptureDetailsPresenter
import app.di.FragmentComponent
import app.fragment.requireArgs
import app.navigation.CaptureDestination
import app.sync.CaptureStore
import com.quaranix.postit.common.ui.manualassist.ManualAssistFragment
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import java.util.Objects

abstract class Hilt_CaptureDetailsFragment : ManualAssistFragment("Capture-View"), GeneratedComponentManager<Any> {
    /**
     * The wrapper context, created once by initializeComponentContext and returned by getContext.
     */
    var componentManager: ContextWrapper? = null

    var needToInject = false

    /**
     * Volatile with the lock below so the double-checked creation in generatedComponent builds the
     * manager only once.
     */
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

    final override fun getContext(): Context? {
        // Before attach, null is returned unless the context fix is disabled; otherwise the
        // wrapper is created if needed and returned.
        return if (super.getContext() == null && !needToInject) {
            null
        } else {
            initializeComponentContext()
            componentManager
        }
    }

    final override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() {
        // Wraps the default factory with Hilt's fragment factory.
        return DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)
    }

    fun initializeComponentContext() {
        if (componentManager == null) {
            componentManager = FragmentComponentManager.createContextWrapper(super.getContext(), this)
            // Set from the context fix flag; when the fix is disabled, getContext keeps returning
            // the wrapper after detach.
            needToInject = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    fun inject() {
        if (!injected) {
            injected = true
            // This cast limits the base to CaptureDetailsFragment; any other subclass throws
            // ClassCastException.
            val fragment = this as CaptureDetailsFragment
            val fragmentComponent = generatedComponent() as FragmentComponent
            val singletonComponent = fragmentComponent.singletonComponent
            fragment.analytics = singletonComponent.analyticsProvider.get()
            fragment.settingsRepository = singletonComponent.settingsRepositoryProvider.get()
            // The image repository shows the capture, as the manual assist's image processor.
            fragment.imageProcessor = singletonComponent.imageRepositoryProvider.get()
            fragment.exportActivityResultContract = singletonComponent.shareIntentContractProvider.get()
            // The arguments must be set before attach; the presenter is built from them.
            val arguments = requireArgs<CaptureDestination>()
            val captureId = arguments.captureUuid
            // Throws NullPointerException if the capture uuid is null.
            Objects.requireNonNull(captureId)
            // Each injection gets a new CaptureStore over the shared database.
            val model = CaptureDetailsModel(
                singletonComponent.applicationScopeProvider.get(),
                singletonComponent.imageRepositoryProvider.get(),
                singletonComponent.noteRepositoryProvider.get(),
                CaptureStore(singletonComponent.databaseProvider.get()),
                captureId,
                singletonComponent.settingsRepositoryProvider.get(),
                singletonComponent.ocrServiceProvider.get()
            )
            fragment.presenter = CaptureDetailsPresenter(model, arguments)
        }
    }

    final override fun onAttach(context: Context) {
        super.onAttach(context)
        initializeComponentContext()
        inject()
    }

    final override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val layoutInflater = super.onGetLayoutInflater(savedInstanceState)
        // Inflated views receive a context wrapped with this fragment's component.
        return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this))
    }

    @Suppress("DEPRECATION")
    final override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val contextWrapper = componentManager
        val activityMismatch =
            contextWrapper != null && FragmentComponentManager.findActivity(contextWrapper) !== activity

        check(!activityMismatch) {
            "onAttach called multiple times with different Context! " +
                    "Hilt Fragments should not be retained."
        }

        // Both attach paths run these two steps; the injected flag turns the second inject into a
        // no-op.
        initializeComponentContext()
        inject()
    }
}
