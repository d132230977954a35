package app.debugmenu

import com.quaranix.postit.feature.settings.developer.DeveloperSettingsFragment
import com.quaranix.postit.feature.settings.developer.FeatureFlagsDeveloperSettingsFragment
import com.quaranix.postit.feature.settings.developer.SurveyResultsDeveloperSettingsFragment
import com.quaranix.postit.feature.settings.developer.SurveysDeveloperSettingsFragment

/**
 * Navigation actions of the developer settings screen, selected by [action].
 */
class DeveloperSettingsNavigation(
    @JvmField val host: CaptureDependencies,
    @JvmField val action: Int,
) : Function0<Unit> {
    override fun invoke() {
        // Each action casts the host to DeveloperSettingsFragment, so any other host throws.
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

            3 -> {
                val leakCanaryContract =
                    (host as DeveloperSettingsFragment).leakCanaryContract
                // The contract is fetched before the throw, so any side effect of get() still
                // happens.
                leakCanaryContract.get()
                // The contract held here never has a usable type, so using it always fails with a cast error.
                throw ClassCastException()
            }

            4 -> {
                val navigator =
                    (host as DeveloperSettingsFragment).ocrApproval
                // Nothing happens when no navigator is available.
                if (navigator != null) {
                    hn.j0_2.G(
                        navigator,
                        ng.c2_2(
                            "Board",
                            null,
                            false,
                        ),
                        1,
                        false,
                        y7.e_2.p,
                    )
                }
            }

            5 -> {
                val fragment = host as DeveloperSettingsFragment
                val themePlayground =
                    fragment.themePlaygroundContract.get()
                r8.w_2.P(
                    fragment,
                    themePlayground,
                    null,
                    null,
                )
            }

            else -> {
                val fragment = host as DeveloperSettingsFragment
                val composeThemePlayground =
                    fragment.composeThemePlaygroundContract.get()
                fragment.pushFragment(
                    composeThemePlayground
                )
            }
        }
    }
}
