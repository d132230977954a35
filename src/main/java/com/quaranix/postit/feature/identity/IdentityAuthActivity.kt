package com.quaranix.postit.feature.identity

import app.analytics.AnalyticsTracker
import app.analytics.ImageMissingEvent
import app.analytics.SharingAnalytics
import android.content.ComponentName
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.integration.auth.AuthActivity
import app.integration.auth.DialogChoice
import app.capture2.ActivityInjector
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponentManager
import app.tracking.trackEvent
import javax.inject.Inject

class IdentityAuthActivity : AuthActivity(), GeneratedComponentManager<Any> {

    var creationExtrasHolder: SavedStateHandleHolder? = null

    @Inject
    lateinit var analytics: SharingAnalytics

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    val componentLock = Any()
    @Volatile
    var cachedComponentManager: ActivityComponentManager? = null
    @JvmField var injected = false

    init {
        addOnContextAvailableListener(ActivityInjector(this, 12))
    }

    /**
     * Double-checked locking: the volatile read skips the lock once set, and the second check
     * inside the lock stops two threads from each creating a b_2.
     */
    fun componentManager(): ActivityComponentManager {
        if (cachedComponentManager == null) {
            synchronized(componentLock) {
                if (cachedComponentManager == null) {
                    cachedComponentManager = ActivityComponentManager(this)
                }
            }
        }
        return cachedComponentManager!!
    }

    /**
     * Always returns PROCEED; analytics only observe the flow and never change the result.
     */
    override suspend fun loadAccounts(
        components: List<ComponentName>,
        accountName: CharSequence
    ): DialogChoice {
        val tracker = this.analytics as AnalyticsTracker
        // A null enabled state counts as enabled, so events are attempted until tracking is
        // explicitly turned off.
        if (tracker.enabled != false) {
            // The enabled check is repeated under the lock because another thread may have
            // disabled tracking after the first check.
            val analyticsExtensions = tracker.analytics ?: synchronized(tracker.lock) {
                if (tracker.enabled == false) {
                    return DialogChoice.PROCEED
                }
                tracker.analytics ?: run {
                    // Not ready yet: queue the failure for later delivery
                    tracker.pendingBlocks.add(ImageMissingEvent(IllegalArgumentException(), components, 0))
                    return DialogChoice.PROCEED
                }
            }
            // Logs one event per component; an empty list logs nothing.
            for (componentName in components) {
                val shortString = componentName.flattenToShortString()
                analyticsExtensions.trackEvent("Technical-IdentityAuthHijacked", Pair("component", shortString))
            }
        }
        return DialogChoice.PROCEED
    }

    override fun generatedComponent(): Any {
        return componentManager().generatedComponent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (application is GeneratedComponentManager<*>) {
            val holder = componentManager().savedStateHandleHolder
            creationExtrasHolder = holder
            // Creation extras are stored only when the holder reports it needs them, and the
            // reference is cleared in onDestroy so it does not outlive the activity.
            if (holder.isInvalid) {
                holder.setExtras(defaultViewModelCreationExtras)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val holder = creationExtrasHolder
        if (holder != null) {
            holder.clear()
        }
    }
}
