/*
 * Supplies the padded body of the developer settings screen. It remembers a lazy-list builder made
 * from eight captured values and passes that builder, with the inner padding, to dc.b_2.b. The
 * builder is rebuilt only when one of those values changes, so a recomposition with unchanged
 * inputs reuses the same instance.
 */
package app.debugmenu

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composer
import app.info.AppInfo
import app.scope.ScopeDispatcher
import app.settings.SettingsHandler
import com.quaranix.postit.persistence.settings.Settings

class SettingsContentLambda constructor(
    val dialogState: AppInfo,
    val settings: Settings,
    val settingsScreen: CaptureDependencies,
    val settingsScope: ScopeDispatcher,
    val dialogController: NavigationHandler,
    val context: Context,
    val settingsRepository: DeveloperSettingsConfig,
    val settingsHandler: SettingsHandler,
) : Function3<PaddingValues, Composer, Int, Unit> {
    override fun invoke(innerPadding: PaddingValues, composer: Composer, `$changed`: Int) {
        var `$dirty` = `$changed`
        // If the caller left the padding's flags unset, the composer is asked directly, and 4 or 2
        // records whether the padding changed or stayed the same.
        if (`$changed` and 6 == 0) {
            `$dirty` = `$dirty` or if (composer.changed(innerPadding)) 4 else 2
        }
        if (`$dirty` and 19 == 18 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            composer.startReplaceableGroup(-1224400529)
            // A plain or, rather than ||, makes every changed() call run on each pass, so each one
            // keeps its stored comparison value current.
            val invalid = composer.changed(dialogState) or
                    composer.changed(settings) or
                    composer.changed(settingsScreen) or
                    composer.changed(settingsScope) or
                    composer.changed(dialogController) or
                    composer.changed(context) or
                    composer.changed(settingsRepository) or
                    composer.changed(settingsHandler)
            var content = composer.rememberedValue()
            // Composer.Empty means nothing has been remembered yet, so the first pass always
            // builds the content.
            if (invalid || content === Composer.Empty) {
                val value =
                    InvalidImageEvent(
                        settingsRepository,
                        dialogState,
                        settings,
                        settingsScreen,
                        settingsScope,
                        dialogController,
                        context,
                        settingsHandler,
                        0
                    )
                composer.updateRememberedValue(value)
                content = value
            }
            // The group started above must close before the list is emitted.
            composer.endReplaceableGroup()
            // The padding flags are moved to another position: a $dirty of 4 becomes 256, and the
            // mask 896 keeps only those three bits.
            dc.b_2.b(
                `$dirty` shl 6 and 896,
                251,
                content as Function1<LazyListScope, Unit>,
                composer,
                null,
                null,
                null,
                null,
                innerPadding,
                null,
                false
            )
        }
    }
}
