/*
 * Configures one OCR settings switch per instance, chosen by type. 0 is transcribing new notes
 * automatically, 1 is preserving line breaks, and any other value is preserving case. Each branch
 * sets the title and the checked state from Settings, then adds two listeners to the switch view.
 * One is a LanvaLiaToggleHandler that writes the new value to settings; the other is an analytics
 * callback.
 */
package lanvalia

import app.settings.preference.SwitchPreference
import com.quaranix.postit.feature.settings.ocr.LanvaLiaFragment
import com.quaranix.postit.persistence.settings.Settings

internal class LanvaLiaItemBuilder(
    private val settings: Settings,
    private val fragment: LanvaLiaFragment,
    private val type: Int
) : (SwitchPreference) -> Unit {
    override fun invoke(preference: SwitchPreference) {
        val context = preference.context

        when (type) {
            0 -> {
                preference.setTitle(context.getText(com.quaranix.postit.R.string.settings_transcribeNewNotes_title))
                preference.setSummary(context.getText(com.quaranix.postit.R.string.settings_transcribeNewNotes_text))
                preference.setChecked(settings.performOcrAutomatically)
                val toggle = preference.view
                // Handler types do not match builder types: builder 0 uses handler 3, 1 uses 2,
                // and the rest use 1. Each handler type updates a different setting, so changing
                // one side means changing the other.
                toggle.checkedChangeListeners.add(LanvaLiaToggleHandler(fragment, 3))
                toggle.checkedChangeListeners.add(fragment.analytics::onAutomaticOcrToggled)
            }
            1 -> {
                // This switch sets no summary.
                preference.setTitle(context.getText(com.quaranix.postit.R.string.settings_preserveOcrLineBreaks_title))
                preference.setChecked(settings.preserveOcrLineBreaks)
                val toggle = preference.view
                toggle.checkedChangeListeners.add(LanvaLiaToggleHandler(fragment, 2))
                toggle.checkedChangeListeners.add(fragment.analytics::onPreserveOcrLineBreaksToggled)
            }
            else -> {
                preference.setTitle(context.getText(com.quaranix.postit.R.string.settings_preserveOcrCase_title))
                preference.setSummary(context.getText(com.quaranix.postit.R.string.settings_preserveOcrCase_text))
                preference.setChecked(settings.preserveOcrCase)
                val toggle = preference.view
                toggle.checkedChangeListeners.add(LanvaLiaToggleHandler(fragment, 1))
                toggle.checkedChangeListeners.add(fragment.analytics::onPreserveOcrCaseToggled)
            }
        }
    }
}
