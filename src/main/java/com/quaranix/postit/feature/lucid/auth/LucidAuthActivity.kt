/*
 * An injected activity that, when asked to load accounts, passes the available account components
 * to analytics.authHijacked and always returns AuthResult.PROCEED.
 */
package com.quaranix.postit.feature.lucid.auth

import app.analytics.AnalyticsTracker
import android.content.ComponentName
import app.integration.auth.HiltAuthActivity
import auth.AuthResult
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class LucidAuthActivity : HiltAuthActivity(2) {
    @Inject lateinit var analytics: AnalyticsTracker

    override suspend fun loadAccounts(availableAccountComponents: List<ComponentName>, label: CharSequence): AuthResult {
        analytics.authHijacked(availableAccountComponents)
        return AuthResult.PROCEED
    }
}
