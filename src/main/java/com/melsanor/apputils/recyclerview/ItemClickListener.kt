package com.melsanor.apputils.recyclerview

import androidx.recyclerview.widget.RecyclerView

/**
 * Click on an item (or a view of it) bound by [BaseRecyclerAdapter].
 */
public fun interface ItemClickListener {

	public fun onItemClick(viewHolder: RecyclerView.ViewHolder)

}
