package com.melsanor.apputils.recyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.attribution.AttributedViewHolder
import app.attribution.Attribution

/**
 * Kind 0 forwards clicks to an [ItemClickListener], every other kind to an attribution click handler.
 */
public class BoundClickListener(
	@JvmField val holder: RecyclerView.ViewHolder,
	@JvmField val listener: Any,
	@JvmField val kind: Int
) : View.OnClickListener {

	override fun onClick(v: View) {
		when (kind) {
			0 -> {
				// A holder that has been removed or is not yet laid out reports NO_POSITION, so
				// its clicks are dropped.
				if (holder.adapterPosition != RecyclerView.NO_POSITION) {
					// Throws ClassCastException if a kind 0 listener is not an ItemClickListener.
					val click = listener as ItemClickListener
					click.onItemClick(holder)
				}
			}
			else -> {
				// Listener must be Function2<AttributedViewHolder, Attribution, Unit>
				val aHolder = holder as AttributedViewHolder
				// The position is checked after the cast, so a holder that is not an
				// AttributedViewHolder fails even while detached.
				if (aHolder.adapterPosition != RecyclerView.NO_POSITION) {
					@Suppress("UNCHECKED_CAST")
					val click = listener as (AttributedViewHolder, Attribution?) -> Unit
					click.invoke(aHolder, aHolder.attribution)
				}
			}
		}
	}

}
