/*
 * Builds the settings preferences, then yields once so other queued coroutines can run before the
 * postponed enter transition starts.
 */
package app.settings.preference

import com.quaranix.postit.feature.settings.common.BaseSettingsFragment
import kotlinx.coroutines.yield

suspend fun BaseSettingsFragment.postponeTransition() {
    buildPreferences()

    yield()
    startPostponedEnterTransition()

}

suspend fun BaseSettingsFragment.buildPreferencesOnly() {
    buildPreferences()
}
