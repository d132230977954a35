package app.debugmenu

import com.quaranix.postit.feature.settings.developer.DeveloperSettingsFragment
import developersettings.DeveloperSettingsHost

/**
 * DeveloperSettingsNavigation's actions 3, 5 and 6 (Leak Canary, theme playgrounds):
 * their contracts are not in the build yet; move them back as they land.
 */
internal class DeveloperSettingsNavigationRest(
    @JvmField val host: DeveloperSettingsHost,
    @JvmField val action: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (action) {
            3 -> {
                val leakCanaryContract =
                    (host as DeveloperSettingsFragment).leakCanaryContract
                // The contract is fetched before the throw, so any side effect of get() still
                // happens.
                leakCanaryContract.get()
                // The contract held here never has a usable type, so using it always fails with a cast error.
                throw ClassCastException()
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
