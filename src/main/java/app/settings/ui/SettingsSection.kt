/*
 * Lays out a settings section as a column with 16 dp padding on every side. The title uses
 * titleMedium, the description uses bodySmall only when one is given, and the caller's content
 * comes last.
 */
package app.settings.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A settings section: its title, an optional description, then its content. */
@Composable
fun SettingsSection(title: String, modifier: Modifier = Modifier, description: String? = null, content: @Composable () -> Unit) {
    // The padding is added after the caller's modifier, so it sits inside any size or background
    // the caller set.
    Column(modifier.padding(16.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        if (description != null) {
            Text(description, style = MaterialTheme.typography.bodySmall)
        }
        content()
    }
}
