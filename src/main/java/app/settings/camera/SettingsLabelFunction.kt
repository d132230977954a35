package app.settings.camera

import android.view.View
import com.quaranix.postit.R
import com.quaranix.postit.persistence.settings.Settings
import hn.j0_2
import mainsettings.MainSettingsEntry
import app.settings.preference.SingleChoicePreference

// index 0 labels shutter button modes, 1 handles a row click, 2 describes the list, anything else labels a main settings entry.
class SettingsLabelFunction(
    @JvmField val listBuilder: SingleChoicePreference,
    @JvmField val index: Int,
) : (Any?) -> Any? {

    override fun invoke(mode: Any?): Any? = when (index) {
        // This when over the enum has no else branch, so a new mode will not compile until it is
        // given a label.
        0 -> when (mode as Settings.ShutterButtonMode) {
            Settings.ShutterButtonMode.TOUCH_AND_HOLD -> listBuilder.context.getText(R.string.settings_touchAndHold_label)
            Settings.ShutterButtonMode.TAP -> listBuilder.context.getText(R.string.settings_tap_label)
        }
        1 -> {
            mode as View
            // The view is only cast as a type check; the click is forwarded to the preference
            // handle with code 7.
            j0_2.H(listBuilder.handle, 7)
            Unit
        }
        // This returns the list's own description rather than a resource string.
        2 -> listBuilder.toString()
        else -> {
            val entry = mode as MainSettingsEntry
            listBuilder.context.getText(entry.titleRes)
        }
    }
}
