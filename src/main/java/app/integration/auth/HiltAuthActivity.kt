/*
 * Supplies the Hilt wiring for an abstract sign-in activity. It builds an ActivityComponentManager
 * lazily, wraps the view-model factory in Hilt's defaults, and keeps a SavedStateHandleHolder that
 * gets creation extras in onCreate and is cleared in onDestroy. ActivityInjector is registered in
 * init, during construction, so the listener is in place before onCreate runs.
 */
package app.integration.auth

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.capture2.ActivityInjector
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponentManagerHolder

/**
 * The Hilt pieces of a sign-in activity (as IdentityAuthActivity has them): ActivityInjector kind
 * [injectorKind] fills the activity's fields once the context is available.
 */
abstract class HiltAuthActivity(injectorKind: Int) : AuthActivity(), GeneratedComponentManagerHolder {
    var creationExtrasHolder: SavedStateHandleHolder? = null
    val componentLock = Any()
    @Volatile
    var cachedComponentManager: ActivityComponentManager? = null
    var injected = false

    init {
        addOnContextAvailableListener(ActivityInjector(this, injectorKind))
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    override fun componentManager(): ActivityComponentManager {
        // The volatile field and the second null check inside the lock make concurrent first calls
        // build only one manager; once it is set, the outer check skips locking.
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
        // Extras are set only when the holder reports itself invalid, and they come from the
        // activity's default view-model creation extras.
        if (holder.isInvalid) {
            holder.setExtras(defaultViewModelCreationExtras)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        creationExtrasHolder?.clear()
    }
}
