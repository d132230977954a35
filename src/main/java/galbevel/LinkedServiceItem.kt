/*
 * Base for list items: contents match by equals, and there is no change payload unless a subclass
 * overrides it.
 */
package galbevel

import com.melsanor.apputils.recyclerview.DiffableItem

abstract class LinkedServiceItem : DiffableItem<LinkedServiceItem> {
    open fun buildChangePayload(newItem: LinkedServiceItem): Any? = null
    final override fun hasSameContents(other: LinkedServiceItem): Boolean = other == this
}
