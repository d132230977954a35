/*
 * Holds a read-only snapshot of the item list and replaces it on the main thread, either by
 * diffing old against new through the subclass's createCallback or by a full data-set change.
 * onItemsChanged runs after the new list is stored but before RecyclerView is notified.
 */
package com.melsanor.apputils.recyclerview

import android.content.Context
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import appsupport.Benchmark
import appsupport.NoOpBenchmarks
import appsupport.TaggedBenchmark
import java.util.Collections
import app.util3.warnIfNotRandomAccess
import app.support.AppUtils.Companion.assertMainThread

public abstract class ItemListAdapter(
	context: Context
) : BaseRecyclerAdapter(context) {

	public var items: List<Any> = emptyList()
		private set

	private var benchmark: Benchmark = NoOpBenchmarks

	override fun getItemCount(): Int = items.size

	public fun getItem(position: Int): Any = items[position]

	public fun setDebugEnabled(enabled: Boolean) {
		val tag = javaClass.getSimpleName()
		benchmark = if (enabled) TaggedBenchmark(tag) else NoOpBenchmarks
	}

	@JvmOverloads
	public fun setItems(items: List<Any>, animate: Boolean = true) {
		items.warnIfNotRandomAccess()
		assertMainThread()

		val benchmark = this.benchmark
		benchmark.start("dispatchUpdates")
		try {
			// Reads this.items before the overload below replaces it, so the callback sees the old
			// list.
			val callback = createCallback(this.items, items)
			val diffResult = DiffUtil.calculateDiff(callback, animate)
			this.benchmark.splitFormat("Calculated diff (%d -> %d)", this.items.size, items.size)
			setItems(items, diffResult)
			this.benchmark.split("Dispatched updates")
		} finally {
			benchmark.end()
		}
	}

	public fun setItems(items: List<Any>, diffResult: DiffUtil.DiffResult?) {
		assertMainThread()

		val oldItems = this.items
		items.warnIfNotRandomAccess()
		// A read-only view, not a copy: later changes to the caller's list show through.
		this.items = Collections.unmodifiableList(items)
		onItemsChanged(oldItems, this.items)

		// A null diff result means no per-item animations.
		if(diffResult == null) {
			notifyDataSetChanged()
		} else {
			diffResult.dispatchUpdatesTo(AdapterListUpdateCallback(this))
		}
	}

	public abstract fun createCallback(oldItems: List<Any>, newItems: List<Any>): DiffUtil.Callback

	/**
	 * Always called on the main thread.
	 */
	public open fun onItemsChanged(oldItems: List<Any>, newItems: List<Any>) {}

}
