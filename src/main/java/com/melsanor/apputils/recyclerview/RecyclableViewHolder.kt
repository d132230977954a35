package com.melsanor.apputils.recyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base view holder that [BaseRecyclerAdapter] tells when it is recycled; subclasses clear what a
 * bind set and call super.
 */
public abstract class RecyclableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), RecycleAwareHolder {

	override fun onRecycled() {
	}

}
