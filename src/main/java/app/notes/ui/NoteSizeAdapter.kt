/*
 * Shows every SizeClass in a RecyclerView, grouped by orientation and ordered by area within each
 * group, and passes a tapped size to the editor fragment. Each bind sets the holder's drawable to
 * the note size and labels the entry in inches. The drawable is tinted with selectedColor when the
 * size matches selectedSize, and with the disabled colour otherwise. A "selected_changed" payload
 * repaints only the tint and activated state. After changing selectedSize, a caller can notify
 * with that payload instead of rebinding everything.
 */
package app.notes.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.content.NoteColor
import app.geo.NoteSize
import app.geo.SizeClass
import floatmath.approxEquals
import app.shape.tintWithColor
import themes.colorFromAttribute
import com.melsanor.apputils.recyclerview.BaseRecyclerAdapter
import com.quaranix.postit.R
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import java.text.DecimalFormat

internal class NoteSizeAdapter internal constructor(
    context: Context,
    val fragment: NoteEditorFragment
) : BaseRecyclerAdapter(context) {

    /**
     * Sorts by orientation first and then by area, so sizes of one orientation sit next to each
     * other. onBindViewHolder relies on this grouping to place headers and separators.
     */
    val sizes: List<SizeClass> = SizeClass.values()
        .sortedWith(compareBy<SizeClass>({ it.orientation }, { it.noteSize.width * it.noteSize.height }))

    /**
     * minByOrNull returns null only for an empty list, so the !! holds as long as SizeClass has at
     * least one value.
     */
    val smallestSize: NoteSize = sizes.minByOrNull { it.noteSize.height * it.noteSize.width }!!.noteSize
    val largestSize: NoteSize = sizes.maxByOrNull { it.noteSize.height * it.noteSize.width }!!.noteSize

    /**
     * These default to SIZE_3X3 and the yellow note colour until a caller sets them. Both are read
     * on every bind and payload update.
     */
    var selectedSize: SizeClass = SizeClass.SIZE_3X3
    var selectedColor: Int = NoteColor.MMM_YELLOW.color

    val disabledColor: Int = context.colorFromAttribute(R.attr.colorDisabled)

    override fun createNewViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return NoteSizeViewHolder(this, LayoutInflater.from(parent.context))
            .also { holder ->
                holder.itemView.setOnClickListener { sizeClicked(holder) }
            }
    }

    override fun getItemCount(): Int = sizes.size

    private fun sizeClicked(vh: NoteSizeViewHolder) {
        // The size is assigned in onBindViewHolder, so the !! depends on the holder having been
        // bound before it is tapped.
        val size = vh.size!!
        fragment.setSize(size)
    }

    internal val SizeClass.orientation: Orientation
        get() {
            return when {
                // Ratios within 1e-6 of 1 count as square. For example, 1.5 gives WIDE and 0.75
                // gives TALL.
                noteSize.aspectRatio.approxEquals(1f, 1e-6f)
                -> Orientation.SQUARE
                noteSize.aspectRatio > 1f
                -> Orientation.WIDE
                else
                -> Orientation.TALL
            }
        }

    override fun handlePayloads(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        holder as NoteSizeViewHolder
        // Other payloads are ignored, so the subtitle text and the drawable's note size stay as
        // last bound.
        if (payloads.contains("selected_changed")) {
            val size = sizes[position]
            val isSelected = size == selectedSize

            holder.run {
                unitDrawable.tintWithColor(if (isSelected) adapter.selectedColor else adapter.disabledColor)
                binding.subtitleView.isActivated = isSelected
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        holder as NoteSizeViewHolder
        val unitDrawable = holder.unitDrawable
        val binding = holder.binding

        // A header goes on the first item and wherever the orientation differs from the previous
        // item. A separator goes where a next item exists with a different orientation.
        val needOrientationTitleHeader = (position == 0) || (sizes[position].orientation != sizes[position - 1].orientation)
        val needOrientationSeparator = (position < sizes.lastIndex) && (sizes[position].orientation != sizes[position + 1].orientation)

        val size = sizes[position]
        val isSelected = size == selectedSize

        holder.run {
            this.size = size
            // The holder's isSelected receives the header flag and isHighlighted receives the
            // separator flag. The actual selection only drives the tint and the subtitle
            // activation below.
            this.isSelected = needOrientationTitleHeader
            this.isHighlighted = needOrientationSeparator
            binding.run {
                val noteSize = size.noteSize
                // Sizes are stored in millimetres and shown in inches
                subtitleView.text = "${SIZE_FORMAT.format(noteSize.width / 25.4f)}×${SIZE_FORMAT.format(noteSize.height / 25.4f)}"

                unitDrawable.noteSize = noteSize
                unitDrawable.tintWithColor(if (isSelected) adapter.selectedColor else adapter.disabledColor)
                subtitleView.isActivated = isSelected
            }
        }
    }

    private companion object {
        internal val SIZE_FORMAT = DecimalFormat("0.##")
    }
}
