/*
 * A fragment view holder that keeps its view binding and uses the binding's root as its view.
 */
package app.settings.preference

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

internal class BindingFragmentViewHolder(
    fragment: Fragment,
    val binding: ViewBinding,
) : FragmentViewHolder(fragment, binding.root)
