/*
 * Compares DiffableItem entries for DiffUtil, checking identity first and then the items' own
 * sameness checks, and picks the change payload by kind.
 */
package com.melsanor.apputils.recyclerview

import app.export3.ExportListItem

/**
 * Diff callback for [DiffableItem] lists. With [CHECK_DIFF] the change payload comes from a [DiffItemAdapter],
 * every other kind requests a full rebind.
 */
public class ItemDiffCallback(
	@JvmField public val owner: Any,
	oldList: List<Any>,
	newList: List<Any>,
	@JvmField public val kind: Int
) : ListDiffCallback(oldList, newList) {

	/**
	 * Both items must be DiffableItem, or the cast throws ClassCastException.
	 */
	override fun contentsMatch(oldItem: Any, newItem: Any): Boolean {
		oldItem as DiffableItem<Any>
		newItem as DiffableItem<Any>

		return newItem === oldItem || newItem.hasSameContents(oldItem)
	}

	override fun itemMatch(oldItem: Any, newItem: Any): Boolean {
		oldItem as DiffableItem<Any>
		newItem as DiffableItem<Any>

		return newItem === oldItem || newItem.isSameItem(oldItem)
	}

	override fun payloadFor(oldItem: Any, newItem: Any): Any? {
		when (kind) {
			CHECK_DIFF -> {
				oldItem as DiffableItem<Any>
				newItem as DiffableItem<Any>
				return (owner as DiffItemAdapter).getChangePayload(oldItem, newItem)
			}
			else -> {
				// Items must also be ExportListItem here; the returned payload makes
				// BaseRecyclerAdapter perform a full bind.
				oldItem as DiffableItem<Any>
				newItem as DiffableItem<Any>
				oldItem as ExportListItem
				newItem as ExportListItem

				return BaseRecyclerAdapter.PAYLOAD_REBIND
			}
		}
	}

}
