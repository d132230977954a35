package com.melsanor.apputils.recyclerview

import android.content.Context
import android.content.res.Resources
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Base adapter class with click and long click listener support.
 */
public abstract class BaseRecyclerAdapter(
	@JvmField public val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	public var isAttachedToRecyclerView: Boolean = false
		private set

	@JvmField protected val resources: Resources = context.resources
	@JvmField protected val inflater: LayoutInflater = LayoutInflater.from(context)

	/**
	 * Keyed by view id; -1 means the clickable view returned by getClickableView. A null value
	 * clears the listener on every bind.
	 */
	private val clickListeners = SparseArray<ItemClickListener?>(5)
	private val longClickListeners = SparseArray<ItemLongClickListener?>(5)
	/**
	 * Only read in two places, where the guarded expressions have no effect.
	 */
	private var debugViewHolder = false

	public fun setDebugViewHolder(debugViewHolder: Boolean) {
		this.debugViewHolder = debugViewHolder
	}

	public fun setClickListener(id: Int, listener: ItemClickListener?) {
		clickListeners.put(id, listener)
	}

	public fun getClickListener(id: Int): ItemClickListener? {
		return clickListeners.get(id)
	}

	/**
	 * Item click listeners (id -1) have no effect if this hook returns null.
	 */
	public open fun getClickableView(holder: RecyclerView.ViewHolder): View? = holder.itemView

	public fun setLongClickListener(id: Int, listener: ItemLongClickListener?) {
		longClickListeners.put(id, listener)
	}

	public fun getLongClickListener(id: Int): ItemLongClickListener? {
		return longClickListeners.get(id)
	}

	/**
	 * Item long click listeners (id -1) have no effect if this hook returns null.
	 */
	public open fun getLongClickableView(holder: RecyclerView.ViewHolder): View? = holder.itemView

	public fun getItemClickListener(): ItemClickListener? = getClickListener(-1)

	public fun setItemClickListener(listener: ItemClickListener?) {
		setClickListener(-1, listener)
	}

	public fun getItemLongClickListener(): ItemLongClickListener? = getLongClickListener(-1)

	public fun setItemLongClickListener(listener: ItemLongClickListener?) {
		setLongClickListener(-1, listener)
	}

	/**
	 * Sets [isAttachedToRecyclerView] to true.
	 */
	override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
		isAttachedToRecyclerView = true
	}

	/**
	 * Attaches the registered click and long click listeners, then either performs a full bind or forwards the
	 * payloads to [handlePayloads].
	 */
	override fun onBindViewHolder(
		holder: RecyclerView.ViewHolder,
		position: Int,
		payloads: MutableList<Any>
	) {

		if (debugViewHolder) {
			holder.itemViewType
		}

		// Attach click listeners before alternating to payload handling
		for (index in 0 until clickListeners.size()) {
			val viewId = clickListeners.keyAt(index)
			val listener = clickListeners.valueAt(index)
			// Ids not found in the item view yield null, and attachClickListener then skips them.
			val clickableView = when (viewId) {
				-1 -> getClickableView(holder)
				else -> holder.itemView.findViewById<View>(viewId)
			}
			attachClickListener(holder, clickableView, listener)
		}
		for (index in 0 until longClickListeners.size()) {
			val viewId = longClickListeners.keyAt(index)
			val listener = longClickListeners.valueAt(index)
			val clickableView = when (viewId) {
				-1 -> getLongClickableView(holder)
				else -> holder.itemView.findViewById<View>(viewId)
			}
			// Views missing from this layout are skipped rather than failing the bind.
			clickableView ?: continue

			// Clearing also turns long clickability off, because setting a listener leaves the
			// view long clickable.
			if (listener == null) {
				clickableView.setOnLongClickListener(null)
				clickableView.isLongClickable = false
			} else {
				clickableView.setOnLongClickListener(BoundLongClickListener(holder, listener))
			}
		}

		// Usual scenario, perform full bind
		if (payloads.isEmpty() || payloads.contains(PAYLOAD_REBIND)) {
			onBindViewHolder(holder, position)
		} else {
			handlePayloads(holder, position, payloads)
		}
	}

	/**
	 * Creates the view holder for [viewType].
	 */
	public abstract fun createNewViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

	/**
	 * Called once for every newly created view holder.
	 */
	public open fun onViewHolderCreated(viewType: Int, holder: RecyclerView.ViewHolder) {}

	/**
	 * Called instead of a full bind when the payloads don't contain [PAYLOAD_REBIND].
	 */
	public open fun handlePayloads(
		holder: RecyclerView.ViewHolder,
		position: Int,
		payloads: MutableList<Any>
	) {
	}

	/**
	 * Forwards recycling to holders implementing [RecycleAwareHolder].
	 */
	override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
		if(holder is RecycleAwareHolder) {
			holder.onRecycled()
		}
	}

	/**
	 * Forwards the failure to holders implementing [RecycleFailureAware], otherwise returns false.
	 */
	override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
		// Returning false lets RecyclerView discard the holder instead of reusing it.
		return (holder as? RecycleFailureAware)?.onFailedToRecycle() ?: false
	}

	/**
	 * Creates the holder with [createNewViewHolder] and then calls [onViewHolderCreated].
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val result = createNewViewHolder(parent, viewType)
		if (debugViewHolder) {
			result.javaClass
		}

		onViewHolderCreated(viewType, result)
		return result
	}

	/**
	 * Sets [isAttachedToRecyclerView] to false.
	 */
	override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
		isAttachedToRecyclerView = false
	}

	public fun attachClickListener(holder: RecyclerView.ViewHolder, clickableView: View?, listener: ItemClickListener?) {
		// A null view is skipped silently; a null listener removes the previous one and makes the
		// view unclickable.
		clickableView ?: return
		listener ?: run {
			clickableView.setOnClickListener(null)
			clickableView.isClickable = false
			return
		}

		// Kind 0 selects the ItemClickListener branch of BoundClickListener.
		clickableView.setOnClickListener(BoundClickListener(holder, listener, 0))
	}

	public companion object {

		/**
		 * The signal to rebind a full view, not a payload.
		 */
		@JvmField
		public val PAYLOAD_REBIND: Any = "payload_rebind"

	}

}
