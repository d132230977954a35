/*
 * Handles events from the OCR settings screen by type. 0 binds the how-it-works row, and 1, 2 and
 * any other value each write a Boolean toggle into settings through updateNoAwait without
 * suspending. Each write copies the current Settings with SettingsCopier, passing a numeric code
 * and the new checked value.
 */
package lanvalia

import app.settings.camera.SettingsCopier
import app.settings.preference.BindingFragmentViewHolder
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.feature.settings.ocr.LanvaLiaFragment
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.updateNoAwait
import lanvalia.databinding.ItemSettingsHowItWorksBinding

internal class LanvaLiaToggleHandler(
    private val fragment: LanvaLiaFragment,
    private val type: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (type) {
            0 -> {
                val holder = p1 as BindingFragmentViewHolder
                val binding: ItemSettingsHowItWorksBinding =
                    holder.binding as ItemSettingsHowItWorksBinding
                binding.root.transitionName = "how-ocr-works"
                val text = holder.context.getText(com.quaranix.postit.R.string.settings_howOcrWorks_text)
                // getText returns the styled CharSequence with its annotation spans, which
                // boldAnnotations needs; getString would drop them.
                binding.summary.text = ResourceUtils.boldAnnotations(holder.context, text)
                with(fragment) { holder.observeResult(fragment.howOcrWorksActivityScreen) }
            }
            1 -> {
                // p1 must be the Boolean checked value here; any other type throws
                // ClassCastException inside the update lambda.
                fragment.settingsRepository.updateNoAwait { SettingsCopier(12, p1 as Boolean)(it) as Settings }
            }
            2 -> {
                fragment.settingsRepository.updateNoAwait { SettingsCopier(13, p1 as Boolean)(it) as Settings }
            }
            else -> {
                fragment.settingsRepository.updateNoAwait { SettingsCopier(11, p1 as Boolean)(it) as Settings }
            }
        }
    }
}
