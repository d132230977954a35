/*
 * A stateless function object that wraps a fragment and a view binding in a new
 * BindingFragmentViewHolder on each call.
 */
package app.settings.preference

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

internal object BindingViewHolderFactory : (Fragment, ViewBinding) -> BindingFragmentViewHolder {
    override fun invoke(fragment: Fragment, binding: ViewBinding) = BindingFragmentViewHolder(fragment, binding)
}
