/*
 * Adds section blocks to a settings layout. Which spacer views each section keeps depends on
 * whether the layout already has children.
 */
package app.settings.preference

import android.widget.LinearLayout
import com.quaranix.postit.feature.settings.common.BaseSettingsFragment

class PreferenceSectionView(fragment: BaseSettingsFragment, val layout: LinearLayout) :
    PreferenceSection(fragment, layout) {

    fun addSection(
        configure: FragmentLayoutItem.() -> Unit,
        showTrailingDivider: Boolean,
    ) {
        // This is true once any child exists, so the first section added to an empty layout loses
        // its divider.
        val hasContainerContent = !(layout.childCount == 0)
        addBinding(
            ItemSectionInflater,
            configure,
            SectionBindingAction(
                removeLeading = hasContainerContent,
                removeTrailing = showTrailingDivider
            )
        )
    }

}
