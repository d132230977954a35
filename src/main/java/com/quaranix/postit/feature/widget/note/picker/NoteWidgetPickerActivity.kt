package com.quaranix.postit.feature.widget.note.picker

import android.content.Intent
import android.os.Bundle
import com.quaranix.postit.R
import com.quaranix.postit.app.AppNavigatorImpl
import dagger.hilt.android.AndroidEntryPoint
import destinations.LibraryDestination
import javax.inject.Inject
import app.navigation.PickNoteKey
import app.navigation.Skipped
import transitions.SlideTransition
import app.ui2.AppNavigator
import app.ui2.ScopedActivity

@AndroidEntryPoint
class NoteWidgetPickerActivity : ScopedActivity(R.layout.fragment_container) {
	@Inject
	lateinit var appNavigator: AppNavigator

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		window.apply {
			enterTransition = SlideTransition(true)
			returnTransition = SlideTransition(false)
		}

		// The canceled result is set up front so that leaving the picker without choosing a note
		// reports Skipped to the caller.
		Intent().putExtra("com.quaranix.postit.intent.extra.RESULT", Skipped)
			.let { setResult(RESULT_CANCELED, it) }

		// A "pickNote" fragment result replaces the canceled result with RESULT_OK carrying that
		// result, then closes the activity.
		supportFragmentManager.setFragmentResultListener("pickNote", this) { _, result ->
			Intent().putExtra("com.quaranix.postit.intent.extra.RESULT", result)
				.let { setResult(RESULT_OK, it) }
			finish()
		}
	}

	override fun onStart() {
		super.onStart()

		// Navigating only when nothing is shown keeps a restart or recreation from pushing a
		// second library screen.
		if ((appNavigator as AppNavigatorImpl).currentTarget == null)
			appNavigator.navigate(LibraryDestination(PickNoteKey("pickNote")))
	}
}
