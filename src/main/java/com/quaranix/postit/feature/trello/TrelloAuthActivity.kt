package com.quaranix.postit.feature.trello

import android.content.ComponentName
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.analytics.AnalyticsTracker as Analytics
import app.capture2.ActivityInjector
import app.integration.auth.AuthActivity
import auth.AuthResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder as AlertDialogBuilder
import com.quaranix.postit.R
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponentManagerHolder
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Asks the user whether to continue when the signed-in accounts differ from the expected username;
 * resolves true only on the proceed button.
 */
@AndroidEntryPoint
class TrelloAuthActivity : AuthActivity(), GeneratedComponentManagerHolder {
	@Inject lateinit var analytics: Analytics

	// The Hilt pieces of the activity (as IdentityAuthActivity has them): ActivityInjector kind 13
	// fills the fields once the context is available.
	var creationExtrasHolder: SavedStateHandleHolder? = null
	val componentLock = Any()
	@Volatile
	var cachedComponentManager: ActivityComponentManager? = null
	var injected = false

	init {
		addOnContextAvailableListener(ActivityInjector(this, 13))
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

	override suspend fun loadAccounts(accounts: List<ComponentName>, username: CharSequence): AuthResult =
		suspendCancellableCoroutine { cont ->
			analytics.trackTrelloAuthHijacked(accounts)

			val builder = AlertDialogBuilder(this, R.style.ThemeOverlay_PostIt_AlertDialog)
				.setTitle(R.string.trello_authHijacked_title)
				.setMessage(getString(R.string.trello_authHijacked_text, username))
				.setCancelable(true)
				.setOnCancelListener { cont.resume(AuthResult.CANCEL) }
				.setNegativeButton(R.string.general_cancel_action) { _, _ -> cont.resume(AuthResult.CANCEL) }
				.setPositiveButton(R.string.trello_proceed_action) { _, _ -> cont.resume(AuthResult.PROCEED) }

			val dialog = builder.show()
			// Closes the dialog if the waiting coroutine is cancelled, so no button can resume it
			// afterwards.
			cont.invokeOnCancellation { dialog.dismiss() }
		}
}
