/*
 * Wraps a team row, a LinearLayout, keeping its image, name and description views as properties.
 */
package com.quaranix.postit.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.quaranix.postit.R

/** View binding of a Miro team row (item_miro_team). */
class ItemMiroTeamBinding(
    val container: LinearLayout,
    val image: ImageView,
    val name: TextView,
    val description: TextView,
) : ViewBinding {
    override fun getRoot(): View = container

    companion object {
        /**
         * The parameters are non-null Kotlin types, so a view id missing from the row fails here
         * when the binding is built.
         */
        @JvmStatic
        fun bind(view: View) = ItemMiroTeamBinding(
            view as LinearLayout,
            view.findViewById(R.id.image),
            view.findViewById(R.id.name),
            view.findViewById(R.id.description),
        )
    }
}
