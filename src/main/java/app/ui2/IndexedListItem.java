/*
 * Pairs a ListItem with its index; both fields are fixed at construction.
 */
package app.ui2;

import com.quaranix.postit.common.ui.ListItem;

public final class IndexedListItem {
    public final int index;
    public final ListItem item;

    public IndexedListItem(ListItem item, int index) {
        this.index = index;
        this.item = item;
    }
}
