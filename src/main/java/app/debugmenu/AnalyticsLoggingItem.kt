/*
 * Renders one lazy-list item of the debug menu that shows the analytics logging toggle, taking its
 * current state from the captured Settings.
 */
package app.debugmenu

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import app.compose.ComposeHelpers
import com.quaranix.postit.persistence.settings.Settings

class AnalyticsLoggingItem constructor(val settings: Settings) :
    Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(`$this$item`: LazyItemScope, composer: Composer, `$dirty`: Int) {
        // When $dirty reports no change and the composer allows skipping, the item's previous
        // output is kept; otherwise it is composed again.
        if (`$dirty` and 17 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            dc.b_2.a(
                null,
                0L,
                0.0f,
                0.0f,
                composer,
                0
            )
            // A null debug section falls back to Settings.Debug.default, so the toggle always gets
            // a value.
            ComposeHelpers.analyticsLoggingSetting(
                0,
                composer,
                (settings.debug ?: Settings.Debug.default).isAnalyticsLoggingEnabled
            )
        }
    }
}
