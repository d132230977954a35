/*
 * Runs on library resume. It shows the account intro when settings say it is due, and records the
 * time it was shown. Otherwise, once the fragment is ready, it asks for a review when enough
 * boards exist.
 */
package app.library

import com.quaranix.postit.feature.library.LibraryFragment
import com.quaranix.postit.persistence.settings.shouldShowAccountIntro
import com.quaranix.postit.persistence.settings.updateNoAwait
import kotlinx.coroutines.CoroutineScope

class LibraryResumeCheck(
    private val fragment: LibraryFragment,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val current = fragment.settingsRepository.awaitCurrent()
        if (current.shouldShowAccountIntro) {
            // The time is stored before the intro is pushed, and the return means one run never
            // shows both the intro and the review prompt.
            fragment.settingsRepository.updateNoAwait { it.copy(lastShownAccountIntroPopupTime = java.time.Instant.now()) }
            fragment.pushFragment(fragment.accountIntroListener)
            return
        }
        if (!fragment.readyForTransition) {
            return
        }
        // Settings are read again here; with 3 boards created the prompt is shown, with 2 it is
        // not, and it is skipped without an activity.
        if (fragment.settingsRepository.awaitCurrent().boardsCreated >= 3) {
            val host = fragment.activity
            if (host != null) {
                fragment.rateReminder.promptForReview(host)
            }
        }
    }
}
