/*
 * Maps each theme setting to its label string resource. Below Android 10 (Q), which introduced the
 * system-wide dark theme, the follow-system choice gets the battery-saver label.
 */
package app.settings.preference

import android.os.Build
import com.quaranix.postit.R
import com.quaranix.postit.persistence.settings.Settings

fun Settings.Theme.getLabel(): Int = when (this) {
    Settings.Theme.LIGHT -> R.string.settings_themeLight_label
    Settings.Theme.DARK -> R.string.settings_themeDark_label
    Settings.Theme.FOLLOW_SYSTEM -> {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> R.string.settings_themeFollowSystem_label
            else -> R.string.settings_themeFollowBatterySaver_label
        }
    }
}
