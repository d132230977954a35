package com.quaranix.postit.feature.identity

import app.analytics.AnalyticsTracker
import analytics.ImageMissingEvent
import app.analytics.SharingAnalytics
import android.content.ComponentName
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.integration.auth.AuthActivity
import auth.AuthResult
import app.capture2.ActivityInjector
import dagger.hilt.android.internal.managers.b_2
import dagger.hilt.android.internal.managers.k_2
import events.logTechnicalEvent
import g8.c_2
import javax.inject.Inject

class IdentityAuthActivity : AuthActivity(), bm.b_2 {

    var creationExtrasHolder: k_2? = null

    @Inject
    lateinit var analytics: SharingAnalytics

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = c_2.v(this, super.defaultViewModelProviderFactory)

    val componentLock = Any()
    @Volatile
    var cachedComponentManager: b_2? = null
    var injected = false

    init {
        addOnContextAvailableListener(ActivityInjector(this, 12))
    }

    /**
     * Double-checked locking: the volatile read skips the lock once set, and the second check
     * inside the lock stops two threads from each creating a b_2.
     */
    fun componentManager(): b_2 {
        if (cachedComponentManager == null) {
            synchronized(componentLock) {
                if (cachedComponentManager == null) {
                    cachedComponentManager = b_2(this)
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
    ): AuthResult {
        val tracker = this.analytics as AnalyticsTracker
        // A null enabled state counts as enabled, so events are attempted until tracking is
        // explicitly turned off.
        if (tracker.enabled != false) {
            // The enabled check is repeated under the lock because another thread may have
            // disabled tracking after the first check.
            val analyticsExtensions = tracker.analytics ?: synchronized(tracker.lock) {
                if (tracker.enabled == false) {
                    return AuthResult.PROCEED
                }
                tracker.analytics ?: run {
                    // Not ready yet: queue the failure for later delivery
                    tracker.pendingBlocks.add(ImageMissingEvent(IllegalArgumentException(), components, 0))
                    return AuthResult.PROCEED
                }
            }
            // Logs one event per component; an empty list logs nothing.
            for (componentName in components) {
                val shortString = componentName.flattenToShortString()
                logTechnicalEvent(analyticsExtensions, "Technical-IdentityAuthHijacked", Pair("component", shortString))
            }
        }
        return AuthResult.PROCEED
    }

    override fun generatedComponent(): Any {
        return componentManager().generatedComponent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (application is bm.b_2) {
            val holder = componentManager().b()
            creationExtrasHolder = holder
            // Creation extras are stored only when the holder reports it needs them, and the
            // reference is cleared in onDestroy so it does not outlive the activity.
            if (holder.a()) {
                holder.a = defaultViewModelCreationExtras
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val holder = creationExtrasHolder
        if (holder != null) {
            holder.a = null
        }
    }
}
