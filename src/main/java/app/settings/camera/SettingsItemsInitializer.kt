/*
 * Sets up one preference row on the camera options screen from the stored Settings and routes user
 * changes back to the fragment. The shutter-button branch fills a single-choice list with every
 * mode, labels them through SettingsLabelFunction, preselects the saved mode and swaps in a fresh
 * dialog launcher. The two switch branches each set title, summary and checked state, then attach
 * a change listener.
 */
package app.settings.camera

import callbacks.DefaultCallbacks
import com.quaranix.postit.R
import com.quaranix.postit.feature.settings.cameraoptions.CameraOptionsSettingsFragment
import com.quaranix.postit.persistence.settings.Settings
import app.settings.preference.SingleChoicePreference
import app.settings.preference.SwitchPreference

// index 0 sets up the shutter button list, 1 the capture hints switch, anything else the gridlines switch.
class SettingsItemsInitializer(
    @JvmField val settings: Settings,
    @JvmField val fragment: CameraOptionsSettingsFragment,
    @JvmField val index: Int,
) : (Any?) -> Unit {

    override fun invoke(preference: Any?) {
        when (index) {
            0 -> {
                // The preference must match the index; passing a switch here fails the cast with
                // ClassCastException.
                val shutterButtonPreference = preference as SingleChoicePreference<Settings.ShutterButtonMode>
                shutterButtonPreference.setTitle(shutterButtonPreference.context.getText(R.string.settings_shutterButton_title))
                val modes = Settings.ShutterButtonMode.values()
                val labelFunction = SettingsLabelFunction(shutterButtonPreference, 0)
                modes.asList().toCollection(shutterButtonPreference.values)
                shutterButtonPreference.labelProvider = { labelFunction(it) as CharSequence }
                // Refresh runs only after the values and label provider are in place, and before
                // the saved mode is selected.
                shutterButtonPreference.refresh()
                shutterButtonPreference.selectedValue = settings.shutterButtonMode
                shutterButtonPreference.onSelected = SettingsOnSelected(0, fragment)
                val callbacks = DefaultCallbacks(6)
                // The previous launcher is unregistered before it is replaced, so the preference
                // holds a single active registration.
                shutterButtonPreference.launcher.unregister()
                shutterButtonPreference.launcher = shutterButtonPreference.createDialogContract(callbacks)
            }
            1 -> {
                val showCaptureHintsPreference = preference as SwitchPreference
                showCaptureHintsPreference.setTitle(showCaptureHintsPreference.context.getText(R.string.settings_showCaptureHints_title))
                showCaptureHintsPreference.setSummary(showCaptureHintsPreference.context.getText(R.string.settings_showCaptureHints_text))
                showCaptureHintsPreference.setChecked(settings.showCaptureHints)
                // The listener's own index differs from this class's: the hints switch passes 0
                // here, while gridlines passes 1.
                showCaptureHintsPreference.view.checkedChangeListeners.add(CaptureSwitchChangeListener(fragment, 0))
            }
            else -> {
                val showGridLinesPreference = preference as SwitchPreference
                showGridLinesPreference.setTitle(showGridLinesPreference.context.getText(R.string.settings_showCaptureGridlines_title))
                showGridLinesPreference.setSummary(showGridLinesPreference.context.getText(R.string.settings_showCaptureGridlines_text))
                showGridLinesPreference.setChecked(settings.showCaptureGridlines)
                // A negative or out-of-range index also lands here and sets up gridlines.
                showGridLinesPreference.view.checkedChangeListeners.add(CaptureSwitchChangeListener(fragment, 1))
            }
        }
        return Unit
    }
}
