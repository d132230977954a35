/*
 * Shows one radio row per value of isoValues in a scrolling column and marks the row equal to
 * settings.maxIsoForCapture. A tap writes that row's value through updater; the mark moves only
 * when new settings reach this composable, since selection is read from settings rather than kept
 * here.
 */
package app.debugmenu

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.compose.SettingsStateUpdater
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.debugOrDefault

/**
 * The maximum ISO for capture, one row for each of [isoValues]; choosing a row stores it in the
 * debug settings through [updater].
 */
@Composable
fun CaptureHintsSensitivityContent(settings: Settings.Debug, updater: SettingsStateUpdater) {
    Column(Modifier.verticalScroll(rememberScrollState())) {
        Text("Lower ISO values require more light.", Modifier.padding(16.dp))
        isoValues.forEach { iso ->
            val selected = iso == settings.maxIsoForCapture
            Row(
                Modifier.fillMaxWidth()
                    .selectable(selected) {
                        // Copies the whole settings, replacing debug with a copy that changes only
                        // maxIsoForCapture, so the other debug values stay as they were.
                        updater.updateSettings { it.copy(debug = it.debugOrDefault.copy(maxIsoForCapture = iso)) }
                    }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With onClick null the button only draws its state, and the tap goes to the row's
                // selectable.
                RadioButton(selected = selected, onClick = null)
                Text(IsoLabelFormatter(iso), Modifier.padding(start = 16.dp))
            }
        }
    }
}
