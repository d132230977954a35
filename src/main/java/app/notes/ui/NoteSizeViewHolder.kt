/*
 * Holds one size item of NoteSizeAdapter: the inflated item_size root is used as a TextView and
 * wrapped in a binding. A NoteSizeDrawable, scaled between the adapter's smallest and largest
 * sizes, is placed above the text.
 */
package app.notes.ui

import android.view.LayoutInflater
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.databinding.SettingsDialogTitleBinding
import app.geo.SizeClass
import com.quaranix.postit.R

/**
 * View holder for one size item of [NoteSizeAdapter].
 */
internal class NoteSizeViewHolder(val adapter: NoteSizeAdapter, inflater: LayoutInflater) :
  RecyclerView.ViewHolder(inflater.inflate(R.layout.item_size, null, false)) {
  val binding: SettingsDialogTitleBinding =
    (itemView as TextView).let { SettingsDialogTitleBinding(it, it, 2) }

  var size: SizeClass? = null
  var isSelected = false
  var isHighlighted = false

  // Shown as the top compound drawable of the item's text.
  val unitDrawable: NoteSizeDrawable = NoteSizeDrawable(
    itemView.context,
    adapter.smallestSize,
    adapter.largestSize
  )

  /**
   * This block must stay below unitDrawable, because Kotlin runs initializers in declaration order
   * and unitDrawable would otherwise not be set yet.
   */
  init {
    binding.titleView.apply {
      val drawables = compoundDrawables
      // Keeps the left, right and bottom drawables from the layout and replaces only the top one.
      setCompoundDrawablesWithIntrinsicBounds(
        drawables[0], unitDrawable, drawables[2], drawables[3]
      )
    }
  }
}
