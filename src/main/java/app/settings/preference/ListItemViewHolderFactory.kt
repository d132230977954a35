/*
 * A stateless function object that builds a new FragmentListItem from a fragment and a list item
 * on each call.
 */
package app.settings.preference

import androidx.fragment.app.Fragment
import com.quaranix.postit.common.ui.ListItem

internal object ListItemViewHolderFactory : (Fragment, ListItem) -> FragmentListItem {
    override fun invoke(fragment: Fragment, item: ListItem) = FragmentListItem(fragment, item)
}
