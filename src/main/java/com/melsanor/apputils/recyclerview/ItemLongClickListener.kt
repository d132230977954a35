package com.melsanor.apputils.recyclerview

import androidx.recyclerview.widget.RecyclerView

/**
 * Long click on an item (or a view of it) bound by [BaseRecyclerAdapter]; true consumes it.
 */
public fun interface ItemLongClickListener {

	public fun onItemLongClick(viewHolder: RecyclerView.ViewHolder): Boolean

}
