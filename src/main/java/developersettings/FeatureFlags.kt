package developersettings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.ListItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.quaranix.postit.persistence.remoteconfig.featureflags.model.FeatureFlagInfo

/** Top-bar action of the feature flags screen: drops every override. */
@Composable
fun FeatureFlagsActions(onReset: () -> Unit) {
    IconButton(onClick = onReset) { Icon(Icons.Filled.Refresh, "Reset overrides") }
}

/**
 * One row a flag: its name, its id and its state (a check when enabled, an invisible cross when
 * not); tapping a row hands the flag to [onToggle].
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun FeatureFlagsList(featureFlags: List<FeatureFlagInfo>, onToggle: (FeatureFlagInfo) -> Unit) {
    Column(Modifier.verticalScroll(rememberScrollState())) {
        featureFlags.forEach { flag ->
            ListItem(
                modifier = Modifier.clickable { onToggle(flag) },
                secondaryText = { Text("ID: ${flag.id}") },
                trailing = {
                    if (flag.enable) {
                        Icon(Icons.Filled.CheckCircle, "State", tint = MaterialTheme.colors.secondary)
                    } else {
                        Icon(Icons.Filled.Clear, "State", tint = MaterialTheme.colors.onSurface.copy(alpha = 0f))
                    }
                },
            ) {
                Text(flag.name)
            }
        }
    }
}
