/*
 * Spaces and labels the items of a size list laid out by a LinearLayoutManager, in either
 * orientation. getItemOffsets reserves room for the labels: a 32dp band above every item when
 * horizontal, or above each selected item when vertical, plus gaps at the ends. onDrawOver then
 * paints each selected item's orientation label into that room. Both methods read the orientation
 * on every call, so a switch between horizontal and vertical takes effect at the next layout and
 * draw.
 */
package app.noteeditor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.notes.ui.NoteSizeViewHolder
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.R
import androidx.core.content.res.ResourcesCompat
import app.notes.ui.Orientation
import java.util.Locale

/**
 * The size list's decoration: the orientation label above the first size of each orientation
 * (NoteSizeViewHolder.isSelected), and a gap after the last (isHighlighted).
 */
class ResizeLabelDecoration(context: Context) : RecyclerView.ItemDecoration() {
    /**
     * One paint serves every draw; onDrawOver changes only textAlign on each call.
     */
    private val labelPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            textSize =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    13f,
                    context.resources.displayMetrics
                )
            typeface = ResourcesCompat.getFont(context, R.font.a_3m_circular_bold)
            color = Color.WHITE
        }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // The cast fails unless the list uses a LinearLayoutManager or a subclass.
        val layoutManager = parent.layoutManager as LinearLayoutManager
        val isHorizontal = layoutManager.orientation == LinearLayoutManager.HORIZONTAL
        val topInset = if (isHorizontal) ResourceUtils.dpToPx(view.context.resources, 32f) else 0
        // Each child starts from this inset, so items of other view holder types still get the
        // horizontal band.
        outRect.set(0, topInset, 0, 0)

        val viewHolder = parent.getChildViewHolder(view)
        if (viewHolder !is NoteSizeViewHolder) return
        // A highlighted item gets a 24dp gap on its right when horizontal. A selected item gets
        // the 32dp label band above it when vertical. At most one of the two applies.
        if (viewHolder.isHighlighted && isHorizontal) {
            outRect.right = ResourceUtils.dpToPx(view.context.resources, 24f)
        } else if (viewHolder.isSelected && !isHorizontal) {
            outRect.top = ResourceUtils.dpToPx(view.context.resources, 32f)
        }

        // pad above the first item and below the last item
        if (!isHorizontal) {
            if (viewHolder.absoluteAdapterPosition == 0) {
                outRect.top += ResourceUtils.dpToPx(view.context.resources, 4f)
            }
            // A list with one item gets both pads, 4dp above and 4dp below.
            if (viewHolder.absoluteAdapterPosition == parent.adapter!!.itemCount - 1) {
                outRect.bottom += ResourceUtils.dpToPx(view.context.resources, 4f)
            }
        }
    }

    override fun onDrawOver(canvas: Canvas, view: RecyclerView, state: RecyclerView.State) {
        val layoutManager = view.layoutManager as LinearLayoutManager
        val isHorizontal = layoutManager.orientation == LinearLayoutManager.HORIZONTAL
        labelPaint.textAlign = if (isHorizontal) Paint.Align.LEFT else Paint.Align.CENTER

        val width = view.width.toFloat()
        val height = view.height.toFloat()
        // The clip keeps labels inside the list bounds, and restoring in finally undoes it even if
        // drawing throws.
        val restoreCount = canvas.save()
        canvas.clipRect(0f, 0f, width, height)

        try {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                val viewHolder = view.getChildViewHolder(child)
                if (viewHolder !is NoteSizeViewHolder || !viewHolder.isSelected) continue

                val contentDescriptionId = when (with(viewHolder.adapter) { viewHolder.size!!.orientation }) {
                    Orientation.TALL -> R.string.noteResize_tall_label
                    Orientation.WIDE -> R.string.noteResize_wide_label
                    Orientation.SQUARE -> R.string.noteResize_square_label
                }

                val labelText = view.context.getString(contentDescriptionId)
                    .uppercase(Locale.getDefault())
                // When horizontal, the label starts at the item's content start, with its top at
                // the list's top padding because ascent is negative. When vertical, it is centred
                // over the item, with its descent 4dp above the item's top.
                val x = if (isHorizontal) child.x + child.paddingStart else child.x + child.width / 2f
                val y = if (isHorizontal) {
                    view.paddingTop - labelPaint.ascent()
                } else {
                    child.y - labelPaint.descent() -
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                4f,
                                child.context.resources.displayMetrics
                            )
                }

                canvas.drawText(labelText, x, y, labelPaint)
            }
        } finally {
            canvas.restoreToCount(restoreCount)
        }
    }
}
