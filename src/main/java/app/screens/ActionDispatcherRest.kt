// Kinds 0 to 2 and the last branch of the ActionDispatcher bag, waiting on classes still out of
// the build; kind 3 (select a group title's text) is in ActionDispatcher. Move each branch back
// once it compiles.
package app.screens

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.lifecycle.lifecycleScope

import app.analytics.AnalyticsTracker
import app.analytics.Corners
import app.board.layout.ValueMapper
import app.board4.GroupNameEditText
import app.content.DeviceInfo
import app.content.ErrorReporter
import app.navigation.OcrApprovalResult
import app.time.TimeUnits

import com.quaranix.postit.feature.board.BoardActionsBottomSheetDialogFragment
import com.quaranix.postit.feature.settings.analytics.AnalyticsSettingsFragment

import o.a_2

import up.a0_2

import wp.o_2
import wp.w_2

class ActionDispatcherRest(val actionId: Int,
                       val receiver: Any?): (Any?) -> Any? {

	override fun invoke(p1: Any?): Any? {
		// Selects the behaviour by actionId, and each branch casts receiver and p1 to the types it
		// expects, so a mismatched pair throws a cast error.
		when (actionId) {
			0 -> {
				val fragment = receiver as AnalyticsSettingsFragment
				val view = p1 as View
				// Fails fast if the lateinit dependencies have not been injected yet
				fragment.customTabsLauncher
				val context = view.context
				fragment.privacyPolicyContract
				val uri = Uri.parse("https://www.notes.example/en_US/ideas/app/privacy/")
				// Custom tab intent for the privacy policy page
				val intent = Intent("android.intent.action.VIEW")
				// Adds a null session binder only if none is set, which marks the intent as a
				// custom tab without binding a session.
				if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
					val bundle = Bundle()
					bundle.putBinder("android.support.customtabs.extra.SESSION", null)
					intent.putExtras(bundle)
				}
				intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)
				intent.putExtras(Bundle())
				// Extra intent decoration is applied only when the device flag asks for it.
				if (DeviceInfo.decorateIntents) {
					a_2.a(intent)
				}
				// A missing browser is reported rather than thrown, so tapping the link never
				// crashes the screen.
				try {
					intent.data = uri
					context.startActivity(intent, null)
				} catch (e: ActivityNotFoundException) {
					ErrorReporter.report(e)
				}
			}

			1 -> {

				val vm = receiver as ValueMapper<Any?, TimeUnits>
				val value = vm.invoke(p1).value
				return a0_2.K(value)

			}

			2 -> {

				val fragment = receiver as BoardActionsBottomSheetDialogFragment
				val result = p1 as OcrApprovalResult
				// OCR runs only after explicit approval, and the tap is tracked before the work is
				// launched in the fragment's lifecycle scope.
				if (result == OcrApprovalResult.OCR_APPROVED) {
					(fragment.analytics as AnalyticsTracker).trackManualOcrTapped(Corners.BOARD)
					fragment.lifecycleScope.c {
						fragment.performOcr()
					}
				}

			}
			else -> {
				val holder = receiver as w_2
				(holder as o_2).i(p1)
			}
		}
		// Every branch except 1 returns Unit.
		return Unit
	}
}
