/*
 * Supplies the ISO values offered for capture and a screen for capture-hint sensitivity. The
 * screen puts the sensitivity content in a settings scaffold with a title and a back action.
 */
package app.debugmenu

import androidx.compose.runtime.Composable
import app.compose.LocalSettingsStateUpdater
import com.google.android.gms.internal.measurement.SettingsUi
import com.quaranix.postit.persistence.settings.Settings
import java.util.TreeSet

// Sorted, de-duplicated ISO choices, including the default maximum ISO for capture.
@JvmField
val isoValues: List<Int> = TreeSet<Int>().also { set ->
    arrayOf(
        50,
        64,
        80,
        100,
        125,
        160,
        200,
        250,
        320,
        400,
        500,
        640,
        800,
        Settings.Debug.default.maxIsoForCapture
    ).toCollection(set)
}.toList()

@Composable
fun SensitivityScreen(
    settings: Settings.Debug,
    onNavigateBack: () -> Unit
) {
    // Read here in composition so the content below writes changes through the current updater.
    val settingsUpdater = LocalSettingsStateUpdater.current
    SettingsUi.SettingsScaffold(
        onNavigateBack,
        "Capture Hints Sensitivity"
    ) {
        CaptureHintsSensitivityContent(
            settings,
            settingsUpdater
        )
    }
}
