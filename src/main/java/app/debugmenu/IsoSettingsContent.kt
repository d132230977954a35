/*
 * Builds the body of the ISO debug setting. A vertically scrolling column holds one settings
 * section, whose content is IsoSelectionContent built from the initial debug settings and the
 * change handler.
 */
package app.debugmenu

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.settings.debug.DebugSettingsHandler
import app.settings.ui.SettingsSection
import com.quaranix.postit.persistence.settings.Settings

class IsoSettingsContent(val initialDebugSettings: Settings.Debug, val onDebugSettingsChanged: DebugSettingsHandler) {
    @Composable
    operator fun invoke(contentPadding: PaddingValues) {
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            // The padding goes on the section, not the column, so the scrolling column fills the
            // space while its content is inset.
            SettingsSection("ISO", Modifier.padding(contentPadding), "Lower ISO values require more light.") {
                // A new IsoSelectionContent is built on each recomposition and invoked at once.
                IsoSelectionContent(initialDebugSettings, onDebugSettingsChanged)()
            }
        }
    }
}
