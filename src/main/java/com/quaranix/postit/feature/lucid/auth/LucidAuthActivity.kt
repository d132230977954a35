package com.quaranix.postit.feature.lucid.auth

import app.analytics.SharingAnalytics
import android.content.ComponentName
import app.integration.auth.AuthActivity
import app.integration.auth.DialogChoice
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class LucidAuthActivity : AuthActivity() {
    @Inject lateinit var analytics: SharingAnalytics

    override suspend fun loadAccounts(availableAccountComponents: List<ComponentName>, label: CharSequence): DialogChoice {
        // Logs the offered account components, then always returns PROCEED whatever the list
        // holds.
        analytics.authHijacked(availableAccountComponents)
        return DialogChoice.PROCEED
    }
}
