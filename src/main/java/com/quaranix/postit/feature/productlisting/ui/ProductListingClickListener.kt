package com.quaranix.postit.feature.productlisting.ui

import android.view.View

/**
 * Click listener that runs one of several actions, chosen by [id], on [receiver] and [argument].
 */
class ProductListingClickListener(
    @JvmField val receiver: Any?,
    @JvmField val id: Int,
    @JvmField val argument: Any?
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Each id fixes the runtime types of receiver and argument; a mismatch throws a
        // ClassCastException on click.
        when (id) {
            0 -> {
                ProductListingAdapter.onNotesClicked(
                    receiver as ProductListingViewHolder.Notes,
                    argument as ProductListingAdapter,
                    view
                )
            }
            1 -> {
                ProductListingAdapter.onContactClicked(
                    receiver as ProductListingViewHolder.Contact,
                    argument as ProductListingAdapter,
                    view
                )
            }
            // A Miro team row: the team is chosen.
            5 -> (receiver as app.miro.export.MiroTeamViewHolder).onTeamClick(argument as app.miro.export.MiroTeam)
        }
    }
}
