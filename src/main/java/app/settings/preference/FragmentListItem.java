/*
 * AbstractListItemPreference bound to a Fragment and a ListItem. The constructor only forwards
 * both to the superclass.
 */
package app.settings.preference;

import androidx.fragment.app.Fragment;

import com.quaranix.postit.common.ui.ListItem;

public final class FragmentListItem extends AbstractListItemPreference {

    public FragmentListItem(Fragment fragment, ListItem item) {

        super(fragment, item);

    }

}
