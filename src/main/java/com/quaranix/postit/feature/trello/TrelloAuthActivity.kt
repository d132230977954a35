/*
 * Shows a warning dialog and suspends loadAccounts until the user answers it. It first reports the
 * given accounts through trackTrelloAuthHijacked. The call then resumes with PROCEED only when the
 * positive button is pressed.
 */
package com.quaranix.postit.feature.trello

import android.content.ComponentName
import app.analytics.AnalyticsTracker as Analytics
import app.integration.auth.HiltAuthActivity
import auth.AuthResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quaranix.postit.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

@AndroidEntryPoint
class TrelloAuthActivity : HiltAuthActivity(13) {
	@Inject lateinit var analytics: Analytics

	override suspend fun loadAccounts(accounts: List<ComponentName>, username: CharSequence): AuthResult =
		suspendCancellableCoroutine { cont ->
			analytics.trackTrelloAuthHijacked(accounts)

			// Cancelling the dialog and pressing the negative button both resume with CANCEL, so
			// leaving without a choice never proceeds.
			val builder = MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_PostIt_AlertDialog)
				.setTitle(R.string.trello_authHijacked_title)
				.setMessage(getString(R.string.trello_authHijacked_text, username))
				.setCancelable(true)
				.setOnCancelListener { cont.resume(AuthResult.CANCEL) }
				.setNegativeButton(R.string.general_cancel_action) { _, _ -> cont.resume(AuthResult.CANCEL) }
				.setPositiveButton(R.string.trello_proceed_action) { _, _ -> cont.resume(AuthResult.PROCEED) }

			val dialog = builder.show()
			// If the caller's coroutine is cancelled first, the dialog is dismissed so it does not
			// stay on screen.
			cont.invokeOnCancellation { dialog.dismiss() }
		}
}
