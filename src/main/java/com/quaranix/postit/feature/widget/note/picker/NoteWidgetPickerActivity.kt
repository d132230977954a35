/*
 * Hosts a note picker inside a fragment container and hands the chosen note back to the caller as
 * an activity result. Callers launch it through the companion contract, which reads the result
 * extra and falls back to Skipped when it is absent. onCreate first sets a canceled result that
 * carries Skipped, so closing without a choice still gives an answer. onStart starts the picker
 * only when the navigator has no current target.
 */
package com.quaranix.postit.feature.widget.note.picker

import android.content.Intent
import android.os.Bundle
import com.quaranix.postit.R
import com.quaranix.postit.app.AppNavigatorImpl
import dagger.hilt.android.AndroidEntryPoint
import app.navigation2.LibraryDestination
import javax.inject.Inject
import app.navigation.PickNoteKey
import app.navigation.Skipped
import com.google.android.material.transition.platform.MaterialSharedAxis
import app.ui2.AppNavigator
import android.content.Context
import androidx.activity.result.contract.ActivityResultContract
import app.navigation.CloseAction
import app.util.NAV_RESULT_KEY

@AndroidEntryPoint
class NoteWidgetPickerActivity : Hilt_NoteWidgetPickerActivity(R.layout.fragment_container) {
	companion object {
		/** Opens this picker; its answer is the picked note, or Skipped when it closes without one. */
		val pickNoteContract = object : ActivityResultContract<Unit, CloseAction>() {
			override fun createIntent(context: Context, input: Unit) = Intent(context, NoteWidgetPickerActivity::class.java)

			// getParcelableExtra without a class argument is deprecated from API 33 on.
			@Suppress("DEPRECATION")
			override fun parseResult(resultCode: Int, intent: Intent?): CloseAction =
				intent?.getParcelableExtra("com.quaranix.postit.intent.extra.RESULT") ?: Skipped
		}
	}

	@Inject
	lateinit var appNavigator: AppNavigator

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		window.apply {
			// The screen enters sliding forward along the X axis and leaves sliding backward.
			enterTransition = MaterialSharedAxis(MaterialSharedAxis.X, true)
			returnTransition = MaterialSharedAxis(MaterialSharedAxis.X, false)
		}

		Intent().putExtra("com.quaranix.postit.intent.extra.RESULT", Skipped)
			.let { setResult(RESULT_CANCELED, it) }

		// A "pickNote" fragment result replaces the canceled result with RESULT_OK carrying the
		// picked note, then closes the activity.
		supportFragmentManager.setFragmentResultListener("pickNote", this) { _, result ->
			@Suppress("DEPRECATION")
			Intent().putExtra("com.quaranix.postit.intent.extra.RESULT", result.getParcelable<CloseAction>(NAV_RESULT_KEY))
				.let { setResult(RESULT_OK, it) }
			finish()
		}
	}

	override fun onStart() {
		super.onStart()

		// The injected navigator must be an AppNavigatorImpl to read currentTarget.
		if ((appNavigator as AppNavigatorImpl).currentTarget == null)
			appNavigator.navigate(LibraryDestination(PickNoteKey("pickNote")))
	}
}
