// Kinds 1 (a row click forwarded to the preference's handle) and the main settings entries' labels
// of SettingsLabelFunction; they wait for hn.j0_2 and mainsettings.MainSettingsEntry.
package app.settings.camera

import android.view.View
import com.quaranix.postit.R
import com.quaranix.postit.persistence.settings.Settings
import hn.j0_2
import mainsettings.MainSettingsEntry
import app.settings.preference.SingleChoicePreference

class SettingsLabelFunctionRest(
    @JvmField val listBuilder: SingleChoicePreference<*>,
    @JvmField val index: Int,
) : (Any?) -> Any? {

    override fun invoke(mode: Any?): Any? = when (index) {
        1 -> {
            mode as View
            // The view is only cast as a type check; the click is forwarded to the preference
            // handle with code 7.
            j0_2.H(listBuilder.handle, 7)
            Unit
        }
        else -> {
            val entry = mode as MainSettingsEntry
            listBuilder.context.getText(entry.titleRes)
        }
    }
}
