package app.settings.camera

import android.view.View
import com.quaranix.postit.R
import com.quaranix.postit.persistence.settings.Settings
import app.settings.preference.SingleChoicePreference

// index 0 labels shutter button modes, 1 handles a row click, 2 describes the list, anything else labels a main settings entry.
class SettingsLabelFunction(
    @JvmField val listBuilder: SingleChoicePreference<*>,
    @JvmField val index: Int,
) : (Any?) -> Any? {

    override fun invoke(mode: Any?): Any? = when (index) {
        // This when over the enum has no else branch, so a new mode will not compile until it is
        // given a label.
        0 -> when (mode as Settings.ShutterButtonMode) {
            Settings.ShutterButtonMode.TOUCH_AND_HOLD -> listBuilder.context.getText(R.string.settings_touchAndHold_label)
            Settings.ShutterButtonMode.TAP -> listBuilder.context.getText(R.string.settings_tap_label)
        }
        // This returns the list's own description rather than a resource string.
        2 -> listBuilder.toString()
        // Kind 1 (row click) and the main settings entries' labels wait in SettingsLabelFunctionRest.
        else -> null
    }
}
