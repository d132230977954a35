/*
 * Turns DiffUtil's position-based callbacks into item-based hooks: each final override looks both
 * items up by index and passes them to itemMatch, contentsMatch or payloadFor.
 */
package com.melsanor.apputils.recyclerview

import androidx.recyclerview.widget.DiffUtil
import app.util3.warnIfNotRandomAccess

public abstract class ListDiffCallback(
	@JvmField public val oldList: List<Any>,
	@JvmField public val newList: List<Any>
) : DiffUtil.Callback() {

	/**
	 * DiffUtil reads items by index many times, so both lists are checked for random access.
	 */
	init {
		oldList.warnIfNotRandomAccess()
		newList.warnIfNotRandomAccess()
	}

	final override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
		val oldItem: Any = oldList.get(oldItemPosition)
		val newItem: Any = newList.get(newItemPosition)

		return itemMatch(oldItem, newItem)
	}

	final override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
		val oldItem: Any = oldList.get(oldItemPosition)
		val newItem: Any = newList.get(newItemPosition)

		return contentsMatch(oldItem, newItem)
	}

	final override fun getOldListSize(): Int {
		return oldList.size
	}

	final override fun getNewListSize(): Int {
		return newList.size
	}

	/**
	 * DiffUtil calls this only for pairs where itemMatch is true and contentsMatch is false.
	 */
	final override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
		val oldItem: Any = oldList.get(oldItemPosition)
		val newItem: Any = newList.get(newItemPosition)

		return payloadFor(oldItem, newItem)
	}

	public abstract fun itemMatch(oldItem: Any, newItem: Any): Boolean
	public abstract fun contentsMatch(oldItem: Any, newItem: Any): Boolean

	/**
	 * Null gives a change without payload, which BaseRecyclerAdapter binds in full.
	 */
	public open fun payloadFor(oldItem: Any, newItem: Any): Any? = null

}

// Kind of ItemDiffCallback that asks a DiffItemAdapter for change payloads
internal const val CHECK_DIFF = 0
