package com.quaranix.postit.feature.lucid.auth

import app.analytics.AnalyticsTracker
import android.content.ComponentName
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.capture2.ActivityInjector
import app.integration.auth.AuthActivity
import auth.AuthResult
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponentManagerHolder
import javax.inject.Inject

@AndroidEntryPoint
class LucidAuthActivity : AuthActivity(), GeneratedComponentManagerHolder {
    @Inject lateinit var analytics: AnalyticsTracker

    // The Hilt pieces of the activity (as IdentityAuthActivity has them): ActivityInjector kind 2
    // fills the fields once the context is available.
    var creationExtrasHolder: SavedStateHandleHolder? = null
    val componentLock = Any()
    @Volatile
    var cachedComponentManager: ActivityComponentManager? = null
    var injected = false

    init {
        addOnContextAvailableListener(ActivityInjector(this, 2))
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
        if (holder.isInvalid) {
            holder.setExtras(defaultViewModelCreationExtras)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        creationExtrasHolder?.clear()
    }

    override suspend fun loadAccounts(availableAccountComponents: List<ComponentName>, label: CharSequence): AuthResult {
        // Logs the offered account components, then always returns PROCEED whatever the list
        // holds.
        analytics.authHijacked(availableAccountComponents)
        return AuthResult.PROCEED
    }
}
