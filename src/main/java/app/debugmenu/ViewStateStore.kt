/*
 * Watches settings for the developer screen and closes it once debug settings go null. After
 * yielding so other pending work runs, it navigates up or finishes the fragment. It then suspends
 * until cancelled, so emit never returns and no later settings reach this collector.
 */
package app.debugmenu

import app.ui2.BoardSource
import com.quaranix.postit.feature.settings.developer.DeveloperSettingsFragment
import com.quaranix.postit.persistence.settings.Settings
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.yield

internal class ViewStateStore(private val fragment: DeveloperSettingsFragment) :
    FlowCollector<Settings> {

    // Leaves the screen once no debug settings are present.
    private suspend fun collectSettings(settings: Settings) {
        if (settings.debug == null) {
            yield()
            BoardSource.navigateUpOrFinish(fragment)
            awaitCancellation()
        }
    }

    override suspend fun emit(
        obj: Settings
    ) {
        collectSettings(obj)
    }

}
