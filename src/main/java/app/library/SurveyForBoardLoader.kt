/*
 * Shows a survey prompt for a viewed board: it stops early if the host's parent fragment manager
 * popped, otherwise it asks the repository using the board's session time and sign-in state.
 */
package app.library

import app.fragments.hostFragment
import app.fragments.popIfNeeded
import app.navigation.NavTarget
import app.navigation2.BoardTarget
import app.util2.show
import com.quaranix.postit.feature.library.LibraryFragment

class SurveyForBoardLoader(
    val fragment: LibraryFragment,
    val boardEntry: NavTarget,
) {
    suspend fun load() {
        if (fragment.hostFragment().parentFragmentManager.popIfNeeded()) return
        val surveysRepository = fragment.surveysRepository
        val sessionTime = (boardEntry as BoardTarget).sessionTime
        val isSignedIn = (fragment.presenter as LibraryPresenter).isSignedIn()
        // When no survey matches, nothing is shown.
        val survey = surveysRepository.getSurveyForBoardViewed(sessionTime, isSignedIn) ?: return
        fragment.surveyPromptListener.show(survey)
    }

}
