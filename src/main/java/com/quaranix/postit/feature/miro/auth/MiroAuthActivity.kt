package com.quaranix.postit.feature.miro.auth

import android.content.ComponentName
import app.analytics.AnalyticsTracker
import app.integration.auth.HiltAuthActivity
import app.integration.miro.DialogCancelListener
import app.integration.miro.DialogChoiceListener
import auth.AuthResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quaranix.postit.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Miro's sign-in step (MiroAuthContract). When other apps can open the Miro sign-in page, asks
 * whether to go on in the browser; the dialog's buttons answer through DialogChoiceListener
 * (0 cancel, 1 proceed) and backing out through DialogCancelListener.
 */
@AndroidEntryPoint
class MiroAuthActivity : HiltAuthActivity(6) {
    @Inject lateinit var analytics: AnalyticsTracker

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
