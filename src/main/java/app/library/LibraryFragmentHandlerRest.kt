package app.library

import android.net.Uri
import android.view.MenuItem
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsErrorEvent
import app.analytics.SkippedState
import app.auth.configure
import app.diagnostics.reportError
import app.ui2.ActionResult
import app.ui2.DialogResultCode
import app.ui2.ImageTextConfig
import app.identity2.AuthMode
import app.navigation.BoardsArguments
import app.navigation.FlowResult
import app.navigation.Import
import app.navigation.ShareResult
import app.navigation.SurveyCanceled
import app.navigation.SurveyDeclined
import app.navigation.SurveyPromptAction
import app.navigation.SurveyShown
import app.renderer.ActivityLauncher
import app.results.show
import app.store.StoreOptions
import app.store.StoreSpec
import app.store.StoreTarget
import cloudsync.conflict.CancelResolution
import cloudsync.conflict.ConflictResolution
import com.google.android.gms.internal.measurement.x
import com.quaranix.postit.R
import com.quaranix.postit.feature.library.LibraryFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * kind picks which result or event this instance handles. Menu kinds 8 and 9 return a Boolean
 * telling the menu whether the item was consumed; every other kind returns Unit.
 */
// The kinds of LibraryFragmentHandler that wait on their screens (the flow before main settings,
// surveys); the others are in the build in LibraryFragmentHandler.kt.
class LibraryFragmentHandler(val fragment: LibraryFragment, val kind: Int) : Function1<Any?, Any?> {

	override operator fun invoke(arg: Any?): Any? {

		when (kind) {

			7 -> {  // Survey Prompt Action
                arg as SurveyPromptAction
                when(arg) {
                    is SurveyCanceled, is SurveyDeclined -> {
                        fragment.analytics.trackSurveyStatus(
                            arg.survey.id,
                            SkippedState.UserDeclined
                        )
                    }
                    is SurveyShown -> {
                        fragment.analytics.trackSurveyStatus(
                            arg.survey.id,
                            SkippedState.Shown
                        )
                        fragment.transitionHelper
                            .launch(arg.survey, null)
                    }
                }
                return Unit
            }

            else -> throw IllegalArgumentException(kind.toString())
        }
    }
}
