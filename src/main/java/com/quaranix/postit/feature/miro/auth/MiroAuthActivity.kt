package com.quaranix.postit.feature.miro.auth

import android.content.ComponentName
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.analytics.AnalyticsTracker
import app.capture2.ActivityInjector
import app.integration.auth.AuthActivity
import app.integration.miro.DialogCancelListener
import app.integration.miro.DialogChoiceListener
import auth.AuthResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quaranix.postit.R
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponentManagerHolder
import javax.inject.Inject
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Miro's sign-in step (MiroAuthContract). When other apps can open the Miro sign-in page, asks
 * whether to go on in the browser; the dialog's buttons answer through DialogChoiceListener
 * (0 cancel, 1 proceed) and backing out through DialogCancelListener.
 */
@AndroidEntryPoint
class MiroAuthActivity : AuthActivity(), GeneratedComponentManagerHolder {
    @Inject lateinit var analytics: AnalyticsTracker

    // The Hilt pieces of the activity (as IdentityAuthActivity has them): ActivityInjector kind 6
    // fills the fields once the context is available.
    var creationExtrasHolder: SavedStateHandleHolder? = null
    val componentLock = Any()
    @Volatile
    var cachedComponentManager: ActivityComponentManager? = null
    var injected = false

    init {
        addOnContextAvailableListener(ActivityInjector(this, 6))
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

    override suspend fun loadAccounts(accounts: List<ComponentName>, label: CharSequence): AuthResult =
        suspendCancellableCoroutine { cont ->
            analytics.trackMiroAuthHijacked(accounts)

            val dialog = MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_PostIt_AlertDialog)
                .setTitle(R.string.miro_authHijacked_title)
                .setMessage(getString(R.string.miro_authHijacked_text, label))
                .setCancelable(true)
                .setOnCancelListener(DialogCancelListener(cont, 0))
                .setNegativeButton(R.string.general_cancel_action, DialogChoiceListener(cont, 0))
                .setPositiveButton(R.string.miro_proceed_action, DialogChoiceListener(cont, 1))
                .show()
            // Closes the dialog if the waiting coroutine is cancelled, so no button can resume it
            // afterwards.
            cont.invokeOnCancellation { dialog.dismiss() }
        }
}
