/*
 * Activity for the camera screen that wires itself into Hilt by hand. An injector registered in
 * init runs during creation. componentManager lazily creates the component manager. onCreate and
 * onDestroy tie the manager's saved-state holder to the activity's lifetime. View models come from
 * Hilt's activity factory wrapping the default one, and setCaptureResult sets the screen's result
 * before the fragment finishes it.
 */
package com.quaranix.postit.feature.capture

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.ViewModelProvider
import app.callbacks.CaptureContract
import app.capture2.ActivityInjector
import app.ui2.FragmentContainerActivity
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponentManagerHolder

/**
 * The camera screen (CaptureContract): hosts CaptureFragment, with the Hilt pieces that
 * ActivityInjector kind 0 fills.
 */
class CaptureActivity : FragmentContainerActivity(CaptureFragment::class.java), GeneratedComponentManagerHolder {
    /**
     * Taken from the component manager in onCreate and cleared in onDestroy.
     */
    var creationExtrasHolder: SavedStateHandleHolder? = null
    val componentLock = Any()
    @Volatile
    var cachedComponentManager: ActivityComponentManager? = null
    var injected = false

    init {
        // Context-available listeners run inside ComponentActivity's onCreate, so injection
        // happens during super.onCreate, before the holder is read below.
        addOnContextAvailableListener(ActivityInjector(this, 0))
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    override fun componentManager(): ActivityComponentManager {
        if (cachedComponentManager == null) {
            synchronized(componentLock) {
                if (cachedComponentManager == null) {
                    cachedComponentManager = ActivityComponentManager(this)
                }
            }
        }
        return cachedComponentManager!!
    }

    override fun generatedComponent(): Any = componentManager().generatedComponent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val holder = componentManager().savedStateHandleHolder
        creationExtrasHolder = holder
        // Only a holder without valid extras receives this activity's default view-model creation
        // extras.
        if (holder.isInvalid) {
            holder.setExtras(defaultViewModelCreationExtras)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call covers a destroy with no holder recorded.
        creationExtrasHolder?.clear()
    }

    companion object {
        /** The screen's launch contract, as the injectors read it. */
        @JvmField
        val contract = CaptureContract()

        /** The capture's result as CaptureContract reads it ("result"). */
        @JvmStatic
        fun setCaptureResult(activity: Activity, result: Parcelable) {
            // The result goes under the "result" extra that CaptureContract reads, with RESULT_OK;
            // the caller still has to finish the activity for it to be delivered.
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("result", result))
        }
    }
}
