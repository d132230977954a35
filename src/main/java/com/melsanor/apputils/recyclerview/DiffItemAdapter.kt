/*
 * Item adapter whose diffs compare DiffableItem entries and ask the adapter itself for per-item
 * change payloads.
 */
package com.melsanor.apputils.recyclerview

import android.content.Context
import androidx.recyclerview.widget.DiffUtil

public abstract class DiffItemAdapter(
	context: Context
) : ItemListAdapter(context) {

	override fun createCallback(oldItems: List<Any>, newItems: List<Any>): DiffUtil.Callback {
		return ItemDiffCallback(this, oldItems, newItems, CHECK_DIFF)
	}

	/**
	 * Null, the default, gives a change without payload and so a full bind.
	 */
	public open fun getChangePayload(oldItem: DiffableItem<*>, newItem: DiffableItem<*>): Any? {
		return null
	}

}
