/*
 * Renders one lazy-list item of the debug menu: a spacer, then a section titled "Remote Config"
 * whose body is RemoteConfigContent built from the four constructor values. The class itself is
 * the item's composable lambda, so the list calls invoke with its scope, composer and change
 * flags.
 */
package app.debugmenu

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import app.compose.RemoteConfigContent
import app.config.ScopeDispatcher
import app.layout.MathUtils
import app.runtime.Await
import app.widgets.ConfigSpacer

internal class RemoteConfigItem(
    private val configSource: ScopeDispatcher,
    private val configCache: ScreenState,
    private val context: Context,
    private val configLauncher: OcrOnboardingNavigator,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(item: LazyItemScope, composer: Composer, flags: Int) {
        // When the flags mark the inputs unchanged and the composer is skipping, the whole group
        // is skipped and the previous output stays on screen.
        if (flags and 0x11 == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            ConfigSpacer.Spacer(null, 0L, 0f, 0f, composer, 0)
            MathUtils.section(
                "Remote Config", null, null,
                Await.composableLambda(
                    composer, -0x12d3d4b0,
                    RemoteConfigContent(
                        configSource,
                        configCache,
                        context,
                        configLauncher,
                    ),
                ), composer, 3078, 6,
            )
        }
    }
}
