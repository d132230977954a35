package com.melsanor.apputils.recyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Forwards long clicks of a bound view to an [ItemLongClickListener] with the view's holder.
 */
public class BoundLongClickListener(
	@JvmField val holder: RecyclerView.ViewHolder,
	@JvmField val listener: ItemLongClickListener
) : View.OnLongClickListener {

	override fun onLongClick(v: View): Boolean {
		// Like clicks, long clicks of a holder without a position are dropped.
		if (holder.adapterPosition == RecyclerView.NO_POSITION) {
			return false
		}
		return listener.onItemLongClick(holder)
	}

}
