/*
 * Wraps an inflated section binding in a FragmentLayoutItem. The divider and the top space are
 * each detached when their matching flag is false.
 */
package app.settings.preference

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.quaranix.postit.feature.settings.common.databinding.ItemSectionBinding

class SectionBindingAction(val removeLeading: Boolean, val removeTrailing: Boolean) :
    (Fragment, ItemSectionBinding) -> FragmentLayoutItem {

    override fun invoke(fragment: Fragment, binding: ItemSectionBinding): FragmentLayoutItem {
        val fragmentViewBinding = FragmentLayoutItem(fragment, binding.root)

        // The first section in the container gets no divider
        if (!removeLeading) {
            // A divider without a ViewGroup parent is left where it is.
            val divider = binding.divider
            (divider.parent as? ViewGroup)?.removeView(divider)
        }
        // The top space is kept only when removeTrailing is true.
        if (!removeTrailing) {
            val topSpace = binding.topSpace
            (topSpace.parent as? ViewGroup)?.removeView(topSpace)
        }
        return fragmentViewBinding
    }

}
