/*
 * Runs one developer settings navigation step, chosen by the integer action code, each time the
 * object is invoked as a no-argument function. Codes 0, 1 and 2 each push a new fragment onto the
 * host. Code 4 launches the host's ocrApproval navigator with fixed BoardDialogArguments. Every
 * other code, 3 included, throws UnsupportedOperationException. Each branch that uses the host
 * casts it to DeveloperSettingsFragment, so any other DeveloperSettingsHost fails with
 * ClassCastException.
 */
package app.debugmenu

import com.quaranix.postit.feature.settings.developer.DeveloperSettingsFragment
import com.quaranix.postit.feature.settings.developer.FeatureFlagsDeveloperSettingsFragment
import com.quaranix.postit.feature.settings.developer.SurveyResultsDeveloperSettingsFragment
import com.quaranix.postit.feature.settings.developer.SurveysDeveloperSettingsFragment
import app.navigation.BoardDialogArguments
import developersettings.DeveloperSettingsHost

/**
 * Navigation actions of the developer settings screen, selected by [action].
 */
class DeveloperSettingsNavigation(
    @JvmField val host: DeveloperSettingsHost,
    @JvmField val action: Int,
) : Function0<Unit> {
    override fun invoke() {
        // action is a val set at construction, so each instance runs the same branch on every
        // call.
        when (action) {
            0 -> {
                (host as DeveloperSettingsFragment).pushFragment(
                    SurveysDeveloperSettingsFragment()
                )
            }

            1 -> {
                (host as DeveloperSettingsFragment).pushFragment(
                    SurveyResultsDeveloperSettingsFragment()
                )
            }

            2 -> {
                (host as DeveloperSettingsFragment).pushFragment(
                    FeatureFlagsDeveloperSettingsFragment()
                )
            }

            4 -> {
                val navigator =
                    (host as DeveloperSettingsFragment).ocrApproval
                // ocrApproval may be null. The safe call then skips the launch, and invoke returns
                // normally without showing anything.
                navigator?.launch(BoardDialogArguments("Board", null, false))
            }

            // Leak Canary and the theme playgrounds are not in the build yet
            // (DeveloperSettingsNavigationRest).
            else -> throw UnsupportedOperationException("Developer settings action $action is not in the build yet")
        }
    }
}
