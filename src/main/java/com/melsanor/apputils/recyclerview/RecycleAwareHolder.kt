package com.melsanor.apputils.recyclerview

/**
 * A view holder told by [BaseRecyclerAdapter] when it is recycled.
 */
public interface RecycleAwareHolder {

	public fun onRecycled()

}
