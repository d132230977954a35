package com.melsanor.apputils.recyclerview

/**
 * A view holder asked by [BaseRecyclerAdapter] when it could not be recycled (transient state);
 * true lets RecyclerView reuse it anyway.
 */
public interface RecycleFailureAware {

	public fun onFailedToRecycle(): Boolean

}
